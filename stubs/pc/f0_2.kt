// Stands for an obfuscated empty job state of the app that no served package holds.
package pc

class f0_2(val isActive: Boolean)

// Stands for an obfuscated cut corner treatment of the app that no served package holds.
package p9

class d_2 : i6.e_2()

// Stands for an obfuscated corner treatment type of the app that no served package holds.
package i6

abstract class e_2

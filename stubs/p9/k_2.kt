// Stands for an obfuscated rounded corner treatment of the app that no served package holds.
package p9

class k_2 : i6.e_2()

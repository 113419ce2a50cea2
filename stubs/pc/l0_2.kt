// Stands for an obfuscated box around an incomplete state, of the app, that no served package
// holds.
package pc

class l0_2(val a: Any?)

// Stands for an obfuscated cache key type of the app that no served package holds.
package q5

interface b_2

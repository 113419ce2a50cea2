// Stands for an obfuscated cache writer type of the app that no served package holds.
package s5

interface d_2

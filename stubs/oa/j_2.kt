// Stands for an obfuscated factory interface of the app that no served package holds.
package oa

interface j_2 {
    /** Makes a new object. */
    fun j(): Any
}

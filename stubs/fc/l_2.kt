// Stands for an obfuscated function type of the app that no served package holds: the block
// that fills in navigation options.
package fc

import i1.o_2

fun interface l_2 {
    fun B(builder: o_2)
}

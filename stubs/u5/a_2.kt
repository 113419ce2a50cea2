// Stands for an obfuscated disk cache interface of the app that no served package holds.
package u5

import java.io.File

interface a_2 {
    fun a(key: q5.b_2): File?

    fun b(key: q5.b_2, writer: s5.d_2)
}

// Stands for an obfuscated navigation options builder of the app that no served package holds.
package i1

class o_2 {
    /** The animations. */
    val a = Animations()

    /** Launch single top. */
    var b = false

    /** The id of the destination to pop up to, -1 for none. */
    var c = -1

    /** Save state when popping. */
    var d = false

    /** Animation resource ids (enter, exit, pop enter, pop exit), -1 for none. */
    class Animations {
        var a = -1
        var b = -1
        var c = -1
        var d = -1
    }
}

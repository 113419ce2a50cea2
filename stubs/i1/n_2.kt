// Stands for an obfuscated navigation options class of the app that no served package holds.
package i1

data class n_2(
    val singleTop: Boolean,
    val restoreState: Boolean,
    val popUpTo: Int,
    val popUpToInclusive: Boolean,
    val popUpToSaveState: Boolean,
    val enterAnim: Int,
    val exitAnim: Int,
    val popEnterAnim: Int,
    val popExitAnim: Int,
)

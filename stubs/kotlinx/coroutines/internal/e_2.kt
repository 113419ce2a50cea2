// Stands for an obfuscated wrapped continuation of the app that no served package holds.
package kotlinx.coroutines.internal

import kotlin.coroutines.Continuation

interface e_2<T> : Continuation<T>

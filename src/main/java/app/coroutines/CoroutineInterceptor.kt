@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.internal.e_2

interface CoroutineInterceptor : CoroutineContext.Element {
    /**
     * The companion object is the context key, so context[CoroutineInterceptor] finds this
     * element.
     */
    companion object defaultValue : CoroutineContext.Key<CoroutineInterceptor>

    /**
     * Wraps the given continuation.
     */
    fun wrapContinuation(continuation: ContinuationImpl): e_2<*>

    /**
     * Releases a continuation.
     */
    fun release(c: ResumableContinuation<*>)

}

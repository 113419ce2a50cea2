/*
 * Declares a coroutine context element that wraps a ContinuationImpl into a DispatchedContinuation
 * and releases ResumableContinuation instances; the suppressions let its signatures expose the
 * library-internal types it imports.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.internal.DispatchedContinuation

interface CoroutineInterceptor : CoroutineContext.Element {
    /**
     * The companion Key lets code fetch this element with context[CoroutineInterceptor].
     */
    companion object Key : CoroutineContext.Key<CoroutineInterceptor>

    /**
     * Wraps the given continuation.
     */
    fun wrapContinuation(continuation: ContinuationImpl): DispatchedContinuation<*>

    /**
     * Releases a continuation.
     */
    fun release(continuation: ResumableContinuation<*>)

}

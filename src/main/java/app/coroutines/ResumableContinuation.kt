package app.coroutines

import kotlin.coroutines.Continuation

/** A continuation that a [CoroutineInterceptor] hands out and takes back in release. */
interface ResumableContinuation<T> : Continuation<T>

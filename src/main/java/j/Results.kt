/*
 * Wraps a Throwable as a failed Result value. throwOnFailure rethrows it, and any other value
 * passes silently.
 */
@file:JvmName("ResultKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package j

import kotlin.Result

public fun createFailure(exception: Throwable): Any =
    Result.Failure(exception)

public fun throwOnFailure(result: Any?) {
    if (result is Result.Failure) throw result.exception
}

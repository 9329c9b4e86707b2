/*
 * Builds Lazy delegates by choosing the standard-library implementation for the given
 * thread-safety mode. The one-argument form always uses the synchronized implementation. These
 * functions compile into a class named LazyKt.
 */
@file:JvmName("LazyKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package j

import kotlin.LazyThreadSafetyMode
import kotlin.SafePublicationLazyImpl
import kotlin.SynchronizedLazyImpl
import kotlin.UnsafeLazyImpl

public fun <T> lazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> =
    when (mode) {
        LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazyImpl(initializer)
        LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazyImpl(initializer)
        LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
    }

public fun <T> lazy(initializer: () -> T): Lazy<T> =
    SynchronizedLazyImpl(initializer)

@file:JvmName("a")

package j

/**
 * The call is skipped when exception is the very same instance as this.
 */
public fun Throwable.a(exception: Throwable): Unit {
    if (this !== exception) j.n.b.a.a(this, exception)
}

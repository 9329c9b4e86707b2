/*
 * The member addSuppressed is called, skipping the self-suppression that it rejects.
 */
@file:JvmName("ExceptionsKt")

package j

public fun Throwable.addSuppressed(exception: Throwable): Unit {
    if (this !== exception) this.addSuppressed(exception)
}

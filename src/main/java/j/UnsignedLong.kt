package j

/**
 * As unsigned, data = -1L reads as 2^64 - 1, so it ranks above 1L.
 */
@kotlin.jvm.JvmInline
value class ULong  constructor(private val data: Long) : Comparable<ULong> {
    // Compares the two values as unsigned numbers.
    override fun compareTo(other: ULong): Int = java.lang.Long.compareUnsigned(data, other.data)
}

package j

/**
 * As unsigned, data = -1L reads as 2^64 - 1, so it ranks above 1L.
 */
@kotlin.jvm.JvmInline
value class g_2  constructor(private val data: Long) : Comparable<g_2> {
    // Compares the two values as unsigned numbers.
    override fun compareTo(other: g_2): Int = java.lang.Long.compareUnsigned(data, other.data)
}

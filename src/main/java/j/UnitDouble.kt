@file:JvmName("UnsignedKt")

package j

// Converts [data], read as an unsigned number, to a Double.
 fun ulongToDouble(data: Long): Double = data.ushr(11).toDouble() * 2048 + data.and(0x7ffL)

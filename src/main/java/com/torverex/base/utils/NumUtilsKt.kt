/*
 * Formats Double and Int amounts as text for display. formatMoney produces the two-decimal number,
 * and the price helpers put a currency symbol made from the HTML entity "&yen" in front of it. The
 * SpannableString variants also shrink that symbol so that the digits stand out.
 */
package com.torverex.base.utils

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.RelativeSizeSpan
import java.text.DecimalFormat

/**
 * 格式化金额保留两位小数
 *  @param money  格式化的数据
 */
fun formatMoney(money:Double):String{
   // The pattern "#0.00" gives at least one integer digit, exactly two decimals and no grouping,
   // for example 0.5 becomes "0.50" and 1234.567 becomes "1234.57". The decimal separator follows
   // the default locale.
   return DecimalFormat("#0.00").format(money).toString()
}

/**
 * 价钱加上带货币符号的格式
 * @param price 价格
 */
fun Double.priceWithYen():String{
   // The overload that takes a flag exists only from API 24 (N), so older devices use the
   // single-argument form. Both branches yield the same symbol text.
   return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         Html.fromHtml("&yen", Html.FROM_HTML_MODE_COMPACT)
      } else {
         Html.fromHtml("&yen")
      }).toString() + formatMoney(this)

}

/**
 *价钱加上带货币符号的格式
 *
 *             ￥88.00
 * @param price Double
 * @return SpannableString
 */
fun Double.yenSpannablePrice(): SpannableString {
   // Same version switch as priceWithYen. The symbol is kept in its own variable so that its
   // length can bound the span below.
   val yenStr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Html.fromHtml("&yen", Html.FROM_HTML_MODE_COMPACT).toString()
   } else {
      Html.fromHtml("&yen").toString()
   }
   val str = yenStr + formatMoney(this)
   val s = SpannableString(str)
   // Shrinks only the symbol to 70% size: for 88.0 the text is the symbol followed by "88.00", and
   // the span covers indices 0 until yenStr.length. With EXCLUSIVE_EXCLUSIVE, text inserted at
   // either edge is not covered.
   s.setSpan(RelativeSizeSpan(0.7f), 0, yenStr.length, SPAN_EXCLUSIVE_EXCLUSIVE)
   return s
}


/**
 *带货币符号的金额格式
 *￥88
 * @param count Int
 * @return SpannableString
 */
fun yenSpannableAmount(count: Int): SpannableString {
   val yenStr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Html.fromHtml("&yen", Html.FROM_HTML_MODE_COMPACT).toString()
   } else {
      Html.fromHtml("&yen").toString()
   }

   // The Int is appended as it is, with no decimals, so 88 gives the symbol then "88" and -5 gives
   // the symbol then "-5".
   val str = yenStr + count
   val s = SpannableString(str)
   s.setSpan(RelativeSizeSpan(0.7f), 0, yenStr.length, SPAN_EXCLUSIVE_EXCLUSIVE)
   return s
}

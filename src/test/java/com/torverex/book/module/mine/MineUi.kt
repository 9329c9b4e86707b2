package com.torverex.book.module.mine

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torverex.book.R
import com.torverex.book.tap
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Taps the button of the confirm dialog the screen shows that carries [label]. */
internal fun FragmentActivity.answer(label: String) {
    val dialog = supportFragmentManager.fragments.last().requireView()
    tap(listOf(R.id.tv_define, R.id.btn_cancel).map { dialog.findViewById<TextView>(it) }.single { it.text.toString() == label })
}

/** The next activity the app started, or null. */
internal fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

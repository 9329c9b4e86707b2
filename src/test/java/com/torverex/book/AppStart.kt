package com.torverex.book

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.torverex.base.utils.SpUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.BackendServer
import java.io.File
import java.time.Duration

/**
 * The start command, not a test (surefire's default includes skip the name):
 *
 *     mvn -B -o test -Dtest=AppStart -Drun.seconds=N [-Dstart.returning=true]
 *
 * Starts the backend stand-in in this JVM (it sets api.host), opens the launcher activity found
 * through the package manager, follows the screens it starts that the manifest declares, prints
 * the view tree and the texts on screen, saves target/app-start.png and keeps the main looper
 * running for N seconds. Every run is a first run (a fresh app); start.returning marks the first
 * run done.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppStart {

    private val app = RuntimeEnvironment.getApplication()
    private var current: Activity? = null

    @Test
    fun start() {
        val server = BackendServer.start()
        println("Backend stand-in at ${server.baseUrl()}")
        if (System.getProperty("start.returning") == "true") SpUtils.putBoolean("first_into", true)
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        println("Launcher: ${launcher.name}")
        open(main.setClassName(app, launcher.name))
        run(3)
        println("Screen: ${current?.javaClass?.name}")
        windows().forEach { print(it, "") }
        println("Texts on screen:")
        windows().forEach { texts(it) }
        val png = screenshot()
        println("Screenshot: ${png.absolutePath}")
        val seconds = System.getProperty("run.seconds", "0").toLong()
        println("Main looper running for $seconds s")
        run(seconds)
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        current = Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper in step with the clock; screens the app starts are opened. */
    private fun run(seconds: Long) {
        val end = System.currentTimeMillis() + seconds * 1000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(app).nextStartedActivity?.let {
                if (app.packageManager.resolveActivity(it, 0) != null) open(it) else println("Started, not in the build: ${it.component?.className}")
            }
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    /** The screen's window, then the windows shown above it (dialogs); earlier screens' windows are not shown. */
    private fun windows(): List<View> {
        val decor = current!!.window.decorView
        return listOf(decor) + WindowManagerGlobal.getInstance().windowViews.filter {
            it !== decor && it.isShown && (it.layoutParams as WindowManager.LayoutParams).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
        }
    }

    private fun print(view: View, indent: String) {
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.let { t -> " \"${t.text}\"" + if (t is EditText && t.text.isEmpty()) " hint=\"${t.hint ?: ""}\"" else "" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) (0 until view.childCount).map { view.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.forEach { print(it, "$indent  ") }
    }

    private fun texts(view: View) {
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank())) println("  ${view.text.ifBlank { view.hint }}")
        if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it)) }
    }

    /** The activity's window, then each window above it at its gravity, over a dim where asked. */
    private fun screenshot(): File {
        val decor = current!!.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows().forEach { view ->
            val params = view.layoutParams as? WindowManager.LayoutParams
            if (view !== decor && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val gravity = params?.gravity ?: Gravity.CENTER
            val x = if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL) (decor.width - view.width) / 2f else 0f
            val y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> (decor.height - view.height).toFloat()
                Gravity.CENTER_VERTICAL -> (decor.height - view.height) / 2f
                else -> 0f
            }
            canvas.save()
            canvas.translate(if (view === decor) 0f else x, if (view === decor) 0f else y)
            view.draw(canvas)
            canvas.restore()
        }
        val file = File("target/app-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

/*
 * Runs the app once for looking at, with no assertions. It builds either HomeActivity or
 * SubActivity, advances the paused main looper in small steps, then walks the window's views for
 * text and draws it into a PNG. The window used is the latest dialog's if it is still showing and
 * the activity's otherwise, so a dialog on top is what gets printed and captured.
 */
package com.cyvotro

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvotro.tools.ui.home.HomeActivity
import com.cyvotro.tools.ui.sub.SubActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric (README: `-Dtest=StartApp`): the launcher, or SubActivity with
 * the page key given as -Dpage=KEY. It lets the app run for -Dseconds, prints the texts shown and
 * writes target/screenshot.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    /**
     * Walks the view tree depth first and collects the text of each visible, non-blank TextView. A
     * view that is not visible returns at once, so none of its children are collected even if they
     * are visible themselves.
     */
    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it), out) }
    }

    @Test
    fun start() {
        val page = System.getProperty("page").orEmpty()
        val context = RuntimeEnvironment.getApplication()
        // A phone has shared storage, which the storage-access check asks for.
        ShadowEnvironment.addExternalDir("sdcard")
        val controller = if (page.isEmpty()) {
            Robolectric.buildActivity(HomeActivity::class.java)
        } else {
            Robolectric.buildActivity(SubActivity::class.java, Intent(context, SubActivity::class.java).putExtra("SUBKEY", page))
        }
        val activity = controller.setup().get()
        // Each pass sleeps 10 ms of real time and advances the looper by 100 ms, so ten passes
        // make one simulated second; the default of 6 gives 60 passes. The real sleeps give other
        // threads wall-clock time to run between steps.
        repeat(System.getProperty("seconds", "6").toInt() * 10) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val window = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window ?: activity.window
        val root = window.decorView
        val shown = mutableListOf<String>()
        texts(root, shown)
        println("Page: ${page.ifEmpty { "launcher" }}; texts shown:")
        shown.forEach { println("  $it") }
        // The bitmap takes the decor view's laid-out size; under the w360dp-h640dp-xhdpi
        // qualifiers that is about 720 by 1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist, because outputStream does not create parent
        // directories; PNG is lossless, so the quality value of 100 has no effect.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}

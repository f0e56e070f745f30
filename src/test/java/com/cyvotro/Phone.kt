/*
 * Test helper around Robolectric. It sets up shared storage access, installed packages and files.
 * It opens SubActivity with a page key and records the class name of each page whose view gets
 * created. It drives the main looper either for a set time or until a condition holds. pages is
 * shared state: each open clears it, so a test only sees the pages of the activity it opened last.
 */
package com.cyvotro

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyvotro.tools.ui.sub.SubActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

// What the tests need of the phone that Robolectric stands in for.
object Phone {
    val context: Context
        get() = RuntimeEnvironment.getApplication()

    val storage: File
        get() = Environment.getExternalStorageDirectory()

    // Shared storage, with all-files access granted or refused.
    fun storageAccess(granted: Boolean) {
        ShadowEnvironment.addExternalDir("sdcard")
        val appOps = context.getSystemService(AppOpsManager::class.java)
        val mode = if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        // The grant is held as the all-files app-op for this app's uid and package, set to allowed
        // or errored.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.applicationInfo.uid, context.packageName, mode)
    }

    fun install(packageName: String, label: String, system: Boolean = false) {
        val app = ApplicationInfo()
        app.packageName = packageName
        app.nonLocalizedLabel = label
        // FLAG_SYSTEM marks the package as a system app, which the boost list leaves out.
        app.flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = app
        shadowOf(context.packageManager).installPackage(info)
    }

    fun file(path: String, bytes: Int): File {
        val file = File(storage, path)
        // Missing folders are created on the way, so any depth works; the file holds the given
        // count of zero bytes.
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(bytes))
        return file
    }

    // The pages that the last opened SubActivity has shown, in order.
    val pages = mutableListOf<String>()

    fun open(key: String, onPage: (Fragment) -> Unit = {}): ActivityController<SubActivity> =
        open(Intent(context, SubActivity::class.java).putExtra("SUBKEY", key), onPage)

    // onPage sees each page as its view is made, before the page runs on.
    fun open(intent: Intent, onPage: (Fragment) -> Unit = {}): ActivityController<SubActivity> {
        val controller = Robolectric.buildActivity(SubActivity::class.java, intent).create()
        // Cleared before the callbacks are registered, so pages from an earlier open never mix in.
        pages.clear()
        // recursive is false, so only fragments of the activity's own manager are recorded, not
        // their child fragments.
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                pages.add(f.javaClass.simpleName)
                onPage(f)
            }
        }, false)
        // Takes the created activity the rest of the way to visible, as a launch would.
        return controller.start().postCreate(null).resume().visible()
    }

    fun page(controller: ActivityController<SubActivity>): Fragment? =
        controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container)

    // Lets the phone run, the main looper's clock and the app's threads, until done holds.
    fun runUntil(seconds: Int = 30, done: () -> Boolean) {
        // The limit is wall time, not looper time, because the app's background threads need real
        // time to finish.
        val end = System.nanoTime() + seconds * 1_000_000_000L
        while (System.nanoTime() < end) {
            if (done()) return
            // Each pass gives worker threads 5 ms of real time, then moves the main looper clock
            // on by 50 ms, so posted and delayed work runs.
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // Fails the test when done never holds within the limit, 30 s by default.
        throw AssertionError("not reached within $seconds s")
    }

    fun run(millis: Long) {
        // Only the main looper's clock moves here; background threads get no extra real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }
}

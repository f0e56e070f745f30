/*
 * Tests the junk cleaner page opened with clear_sub. The scan fills a progress bar and a total,
 * and each app with a cache gets a row that can be unchecked to remove its size. The clean deletes
 * only the caches of checked apps, then shows finish and result pages. Also covered: the
 * CleaningViewModel rule that skips the scan after a recent clean, back presses that pause the
 * scan behind a confirm dialog, and the storage permission dialog with its decline and settings
 * paths.
 */
package com.cyvotro

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.cyvotro.tools.ui.dialog.NormalCommonDialog
import com.cyvotro.tools.ui.sub.clean.CleaningFragment
import com.cyvotro.tools.ui.sub.clean.CleaningViewModel
import com.cyvotro.tools.ui.sub.resualt.ResultFragment
import com.qihao.utilcode.util.SpUtils
import com.qihao.utilcode.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import permission.PermissionDialog

@RunWith(RobolectricTestRunner::class)
class CleaningTest {

    /**
     * Finds an app's row among the bound rows by its label and returns that row's check box; first
     * throws if no row matches.
     */
    private fun row(page: CleaningFragment, name: String): CheckBox {
        val rows = page.binding.itemAppCache.recyclerExpand
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.app_name_text).text == name }
        return row.findViewById(R.id.check_sub)
    }

    @Test
    fun cleanScansListsClearsCheckedAppsAndEndsOnResult() {
        Phone.storageAccess(true)
        Phone.install("com.example.notes", "Notes")
        Phone.install("com.example.maps", "Maps")
        // 300,000 and 200,000 bytes add up to 500,000, shown as 500.00 KB after one division by
        // 1000.
        val notes = Phone.file("Android/data/com.example.notes/cache/a.tmp", 300_000)
        val maps = Phone.file("Android/data/com.example.maps/cache/b.tmp", 200_000)
        val clean = Phone.open("clear_sub")
        val page = Phone.page(clean) as CleaningFragment

        // The scan counts as done only once the bar is full and both caches are in the total.
        Phone.runUntil { page.binding.progressClean.progress == 100 && page.binding.dateText.text.toString() == "500.00" }
        assertEquals("KB", page.binding.unitText.text.toString())
        assertEquals(2, page.binding.itemAppCache.recyclerExpand.childCount)
        // Unchecking Maps takes its 200.00 out, leaving 300.00. A second tap puts it back, and a
        // third leaves Maps unchecked for the clean.
        row(page, "Maps").performClick()
        assertEquals("300.00", page.binding.dateText.text.toString())
        row(page, "Maps").performClick()
        assertEquals("500.00", page.binding.dateText.text.toString())
        row(page, "Maps").performClick()

        // Only Notes is still checked, so only its file is deleted, and this happens at once,
        // before any looper time runs.
        page.binding.clearButtonFinish.performClick()
        assertFalse(notes.exists())
        assertTrue(maps.exists())
        Phone.runUntil { Phone.page(clean) is ResultFragment }
        assertEquals(listOf("CleaningFragment", "FinishFragment", "ResultFragment"), Phone.pages)
        assertEquals("Junk cleaned", (Phone.page(clean) as ResultFragment).binding.tvResult.text.toString())
        // The finished clean leaves clean_finish_key set, which isSatisfyRequire reads in the next
        // test.
        assertTrue(SpUtils.getBoolean("clean_finish_key", false))
    }

    @Test
    fun aCleanWithinTheSpanGoesStraightToFinish() {
        // isSatisfyRequire reads the flag and the stored time from preferences on each call, so a
        // model built on its own can be tested.
        val model = CleaningViewModel()
        SpUtils.putBoolean("clean_finish_key", true)
        // Just past CLEAN_AGAIN_SPAN_MILLIS since the last clean the rule fails. A minute inside
        // the span it holds. With the flag off it fails whatever the time.
        SpUtils.putLong("clean_finish_time_key", TimeUtils.now() - CleaningViewModel.CLEAN_AGAIN_SPAN_MILLIS - 1000)
        assertFalse(model.isSatisfyRequire())
        SpUtils.putLong("clean_finish_time_key", TimeUtils.now() - CleaningViewModel.CLEAN_AGAIN_SPAN_MILLIS + 60_000)
        assertTrue(model.isSatisfyRequire())
        SpUtils.putBoolean("clean_finish_key", false)
        assertFalse(model.isSatisfyRequire())

        // The time written above is still a minute inside the span, so with the flag back on,
        // opening clear_sub skips the scan list.
        SpUtils.putBoolean("clean_finish_key", true)
        Phone.storageAccess(true)
        Phone.install("com.example.notes", "Notes")
        Phone.file("Android/data/com.example.notes/cache/a.tmp", 1000)
        val clean = Phone.open("clear_sub")
        Phone.runUntil { Phone.page(clean) is ResultFragment }
        // CleaningFragment still shows first, and only then do the finish and result pages follow.
        assertEquals(listOf("CleaningFragment", "FinishFragment", "ResultFragment"), Phone.pages)
    }

    @Test
    fun backDuringTheScanAsksAndCancelResumesTheProgress() {
        Phone.storageAccess(true)
        Phone.install("com.example.notes", "Notes")
        Phone.file("Android/data/com.example.notes/cache/a.tmp", 1000)
        val clean = Phone.open("clear_sub")
        val page = Phone.page(clean) as CleaningFragment
        // The scan is caught partway, so back lands while the progress is still moving.
        Phone.runUntil { page.binding.progressClean.progress > 10 }

        // A back press asks before leaving, and the scan pauses while the question shows.
        clean.get().onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as NormalCommonDialog
        assertEquals("Stop the scan and leave?", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        val stopped = page.binding.progressClean.progress
        // A second of looper time with no change in progress shows the scan itself is paused, not
        // just covered by the dialog.
        Phone.run(1000)
        assertEquals(stopped, page.binding.progressClean.progress)
        // Cancel removes the question, and the progress moves on from where it stopped.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        Phone.runUntil { page.binding.progressClean.progress > stopped }

        // The on-screen back button stops the scan in the same way, and one job resumes it.
        page.binding.backClean.performClick()
        val backButton = ShadowDialog.getLatestDialog() as NormalCommonDialog
        val held = page.binding.progressClean.progress
        Phone.run(1000)
        assertEquals(held, page.binding.progressClean.progress)
        backButton.findViewById<View>(R.id.tv_cancel).performClick()
        // Right at cancel the progress is still the held value; the scan resumes from there rather
        // than jumping ahead.
        assertEquals(held, page.binding.progressClean.progress)
        Phone.runUntil { page.binding.progressClean.progress == 100 }
        // Neither back path finished the activity once the question was cancelled.
        assertFalse(clean.get().isFinishing)
    }

    @Test
    fun withoutAccessDeclineClosesThePageAndSettingsWithAccessStartTheScan() {
        // Without all-files access, opening the cleaner shows the permission dialog straight away.
        Phone.storageAccess(false)
        val declined = Phone.open("clear_sub")
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        // Option 0 is decline: it finishes the activity and shows a toast giving the reason.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(declined.get().isFinishing)
        assertEquals("Storage access is needed to clean", ShadowToast.getTextOfLatestToast())

        val clean = Phone.open("clear_sub")
        (ShadowDialog.getLatestDialog() as PermissionDialog).findViewById<View>(R.id.tv_confirm).performClick()
        val settings = shadowOf(clean.get()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        // Access is granted before the result comes back, as a user would grant it in settings, so
        // the page can scan once the result arrives.
        Phone.storageAccess(true)
        shadowOf(clean.get()).receiveResult(settings, Activity.RESULT_OK, null)
        // No app has a cache, so the scan ends on the result page.
        Phone.runUntil { Phone.page(clean) is ResultFragment }
        // With nothing found there is no FinishFragment between the scan and the result.
        assertEquals(listOf("CleaningFragment", "ResultFragment"), Phone.pages)
    }
}

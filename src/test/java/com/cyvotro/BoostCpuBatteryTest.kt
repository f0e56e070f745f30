/*
 * Tests the three app-stopping tools (boost, CPU cooler and battery saver), which share one flow.
 * A FinishFragment scan leads to a list of the user's apps, and a run stops their background
 * processes. A second FinishFragment and a result page follow. The battery saver also records when
 * it ran, and a recent run skips its list. A missing usage-access grant stops the boost at a
 * dialog before any scan.
 */
package com.cyvotro

import android.app.ActivityManager
import android.app.Application
import android.app.AppOpsManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.cyvotro.tools.ui.dialog.NormalCommonDialog
import com.cyvotro.tools.ui.dialog.PermissionDialogActivity
import com.cyvotro.tools.ui.sub.boost.RunAppsFragment
import com.cyvotro.tools.ui.sub.resualt.ResultFragment
import com.qihao.utilcode.util.SpUtils
import com.qihao.utilcode.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BoostCpuBatteryTest {

    // Scan, the list of the user's apps, the run that stops them, then the result page.
    private fun scanRunAndResult(key: String, listPage: String, result: String) {
        Phone.install("com.example.notes", "Notes")
        // A system package is installed too, so the single row below shows that system apps are
        // left off the list.
        Phone.install("com.example.system", "System part", system = true)
        val page = Phone.open(key)
        Phone.runUntil { Phone.page(page) is RunAppsFragment }
        val list = Phone.page(page) as RunAppsFragment
        assertEquals(1, list.binding.recyclerview.childCount)
        list.binding.tvRun.performClick()
        val activityManager = Phone.context.getSystemService(ActivityManager::class.java)
        // Robolectric's ActivityManager shadow keeps the package last passed to
        // killBackgroundProcesses, so this shows the run stopped the listed app.
        assertEquals("com.example.notes", shadowOf(activityManager).backgroundPackage)
        Phone.runUntil { Phone.page(page) is ResultFragment }
        // listPage is the class of the list page, which the check above proves is a
        // RunAppsFragment; each tool shows its own subclass there.
        assertEquals(listOf("FinishFragment", listPage, "FinishFragment", "ResultFragment"), Phone.pages)
        assertEquals(result, (Phone.page(page) as ResultFragment).binding.tvResult.text.toString())
    }

    @Test
    fun boostScansListsStopsAppsAndEndsOnResult() =
        scanRunAndResult("boost_sub", "BoostFragment", "Phone boosted")

    /**
     * A second key that leads into the same boost flow and result.
     */
    @Test
    fun adviceKeyRunsTheBoost() =
        scanRunAndResult("key_advice_boast_n", "BoostFragment", "Phone boosted")

    @Test
    fun cpuCoolerScansListsStopsAppsAndEndsOnResult() =
        scanRunAndResult("cpu_sub", "CpuFragment", "CPU cooled down")

    @Test
    fun batterySaverScansListsStopsAppsAndStoresTheRunTime() {
        scanRunAndResult("battery_sub", "BatteryFragment", "Battery optimized")
        // The stored run time is within a minute of now, so it was written during this run.
        assertTrue(TimeUtils.now() - SpUtils.getLong("values_optimize_battery_time") < 60_000)
    }

    @Test
    fun batteryRunWithinFifteenMinutesSkipsTheList() {
        // The shortcut is checked with this flag on, so it is set before anything is opened.
        SpUtils.putBoolean("all_extra_stats_enable", true)
        // Ten minutes ago is within the 15-minute span, so the list page is skipped and only the
        // two finish pages and the result show.
        SpUtils.putLong("values_optimize_battery_time", TimeUtils.now() - 10 * 60_000)
        val recent = Phone.open("battery_sub")
        Phone.runUntil { Phone.page(recent) is ResultFragment }
        assertEquals(listOf("FinishFragment", "FinishFragment", "ResultFragment"), Phone.pages)

        // Twenty minutes ago is past the span, so the list page appears again.
        SpUtils.putLong("values_optimize_battery_time", TimeUtils.now() - 20 * 60_000)
        val later = Phone.open("battery_sub")
        Phone.runUntil { Phone.page(later) is RunAppsFragment }
        assertEquals(listOf("FinishFragment", "BatteryFragment"), Phone.pages)
    }

    @Test
    fun withoutUsageAccessTheDialogOpensTheSettingsAndHoldsTheScan() {
        // With this flag set and the usage-stats op set to ignored, opening boost must stop at the
        // usage dialog.
        SpUtils.putBoolean("usage_access_need_for_organic", true)
        val appOps = Phone.context.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Phone.context.packageName, AppOpsManager.MODE_IGNORED)
        val page = Phone.open("boost_sub")
        val dialog = ShadowDialog.getLatestDialog() as NormalCommonDialog
        assertEquals(Phone.context.getString(R.string.usage_boost), dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Pressing tv_cancel here starts the usage-access settings and then
        // PermissionDialogActivity, in that order, as the starts below show.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        // Robolectric hands the started activities back newest first.
        val started = generateSequence { shadowOf(Phone.context as Application).nextStartedActivity }.toList().reversed()
        assertEquals(
            listOf(Settings.ACTION_USAGE_ACCESS_SETTINGS, PermissionDialogActivity::class.java.name),
            started.map { it.action ?: it.component!!.className }
        )
        // Five seconds later the activity has still not moved past its first page, so the scan
        // stays held while access is missing.
        Phone.run(5000)
        assertEquals(listOf("FinishFragment"), Phone.pages)
    }
}

/*
 * Tests the heart widget provider with HomeScreenAppWidgetManager installed as the
 * AppWidgetManager shadow, whose progressShown list holds the percentage strings the test
 * compares. The provider keeps its state in static fields on BaseHeartWidgetProvider (sIsUpdating,
 * targetProgress). So each test sets those fields first, and the second test clears sIsUpdating at
 * the end.
 */
package com.cyvotro

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.ProgressBar
import com.cyvotro.common.component.BaseHeartWidgetProvider
import com.cyvotro.common.component.HeartWidgetProvider1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.cyvotro.common.R as CommonR

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HomeScreenAppWidgetManager::class])
class WidgetTest {
    /**
     * A getter, so Phone.context is read again on every access and always gives the current test's
     * application.
     */
    private val app get() = Phone.context as Application

    @Test
    fun addingTappingAndRemovingAWidget() {
        // Resets the static state another test may have left behind: not updating, and 5 as the
        // last value shown.
        BaseHeartWidgetProvider.sIsUpdating = false
        BaseHeartWidgetProvider.targetProgress = 5
        HomeScreenAppWidgetManager.progressShown.clear()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(HeartWidgetProvider1::class.java, CommonR.layout.heart_widget)
        assertTrue(BaseHeartWidgetProvider.isWidgetShown(app))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == BaseHeartWidgetProvider.ACTION_WIDGET_ADD_SUCCESS })

        manager.getViewFor(id).findViewById<android.view.View>(CommonR.id.rl_wi).performClick()
        // The click on rl_wi only records a broadcast, so the last recorded broadcast is handed to
        // onReceive by hand.
        val tap = shadowOf(app).broadcastIntents.last()
        assertEquals(BaseHeartWidgetProvider.ACTION_UPDATE, tap.action)
        manager.getAppWidgetProviderFor(id).onReceive(app, tap)
        assertTrue(BaseHeartWidgetProvider.sIsUpdating)
        Phone.runUntil(15) { !BaseHeartWidgetProvider.sIsUpdating }
        // Down from the last value to 1, then up from 0 to below the new one.
        val target = BaseHeartWidgetProvider.targetProgress
        // For example, with a new target of 3 the expected list is 5%, 4%, 3%, 2%, 1%, then 0%,
        // 1%, 2%.
        assertEquals((5 downTo 1).map { "$it%" } + (0 until target).map { "$it%" }, HomeScreenAppWidgetManager.progressShown)
        // A target of 0 has no upward step and leaves no bar value to check.
        if (target > 0) {
            assertEquals(target - 1, manager.getViewFor(id).findViewById<ProgressBar>(CommonR.id.progress).progress)
        }

        manager.getAppWidgetProviderFor(id).onDeleted(app, intArrayOf(id))
        assertFalse(BaseHeartWidgetProvider.isWidgetShown(app))
        BaseHeartWidgetProvider.saveWidgetType(app, "heart")
        assertEquals("heart", BaseHeartWidgetProvider.getWidgetType(app))
    }

    @Test
    fun aTapWhileTheProgressRunsIsDropped() {
        BaseHeartWidgetProvider.sIsUpdating = true
        BaseHeartWidgetProvider.targetProgress = 42
        // sIsUpdating is already true, so the tap is expected to be ignored, and targetProgress
        // still holds 42 after 300 ms of real time.
        HeartWidgetProvider1().onReceive(app, Intent(BaseHeartWidgetProvider.ACTION_UPDATE))
        Thread.sleep(300)
        assertEquals(42, BaseHeartWidgetProvider.targetProgress)
        // Cleared so that a later test does not start with the flag set.
        BaseHeartWidgetProvider.sIsUpdating = false
    }
}

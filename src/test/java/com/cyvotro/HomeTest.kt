/*
 * Tests the launcher activity. Each child of home_buttons, in order, must start an intent whose
 * SUBKEY names one tool page, and the settings key must open SettingFragment.
 */
package com.cyvotro

import android.view.ViewGroup
import com.cyvotro.tools.ui.sub.setting.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun launcherOpensEachPageThroughItsButton() {
        // The launcher class is read from the package's launch intent, so the test depends on the
        // manifest and not on a hard-coded activity.
        val launch = Phone.context.packageManager.getLaunchIntentForPackage(Phone.context.packageName)!!
        val home = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch)
            .setup().get()
        val buttons = home.findViewById<ViewGroup>(R.id.home_buttons)
        val opened = (0 until buttons.childCount).map {
            buttons.getChildAt(it).performClick()
            // Each tap's started intent is taken before the next tap, so the list keeps button
            // order.
            shadowOf(home).nextStartedActivity
        }
        assertEquals(
            listOf("clear_sub", "boost_sub", "cpu_sub", "battery_sub", "security_sub", "key_large_File_Cleaner",
                "Key_app_clean_more", "setting_sub"),
            opened.map { it.getStringExtra("SUBKEY") }
        )
        val settings = Phone.open(opened.last())
        assertTrue(Phone.page(settings) is SettingFragment)
    }
}

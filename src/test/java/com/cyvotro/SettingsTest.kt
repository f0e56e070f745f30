/*
 * Tests the settings page opened under "setting_sub". Clicking its rows does not launch anything;
 * the started intents are recorded on the activity's shadow. Those intents are then opened as
 * pages of their own to check the notification status page and the about page.
 */
package com.cyvotro

import android.provider.Settings
import com.cyvotro.tools.ui.sub.setting.SettingAboutFragment
import com.cyvotro.tools.ui.sub.setting.SettingFragment
import com.cyvotro.tools.ui.sub.setting.SettingNotificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsRowsOpenTheNotificationAndAboutPages() {
        val settings = Phone.open("setting_sub")
        val rows = Phone.page(settings) as SettingFragment
        rows.binding.rowNotification.performClick()
        // nextStartedActivity takes the next recorded intent, so each row's intent is read
        // straight after its own click.
        val notificationIntent = shadowOf(settings.get()).nextStartedActivity
        rows.binding.rowAbout.performClick()
        val aboutIntent = shadowOf(settings.get()).nextStartedActivity

        val notification = Phone.open(notificationIntent)
        val status = Phone.page(notification) as SettingNotificationFragment
        assertEquals("Notifications are on", status.binding.tvStatus.text.toString())
        status.binding.tvOpen.performClick()
        val opened = shadowOf(notification.get()).nextStartedActivity
        // The open button should build the system app-notification-settings intent, carrying this
        // app's package as the extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals("com.cyvotro", opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        status.binding.back.performClick()
        // Back finishes the activity hosting the notification page rather than only popping a
        // fragment.
        assertTrue(notification.get().isFinishing)

        val about = Phone.page(Phone.open(aboutIntent)) as SettingAboutFragment
        assertEquals("Cyvotro Tools", about.binding.tvAppName.text.toString())
        assertEquals("Version 1.0", about.binding.tvVersion.text.toString())
    }
}

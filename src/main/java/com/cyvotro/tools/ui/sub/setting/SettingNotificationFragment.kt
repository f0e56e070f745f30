/*
 * Lets the user check and change notification permission. The open button hands off to the
 * system's per-app notification settings for this package. When the page resumes, it asks
 * NotificationManagerCompat whether notifications are enabled and sets the status text to one of
 * two strings.
 */
package com.cyvotro.tools.ui.sub.setting

import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import com.cyvotro.R
import com.cyvotro.databinding.FragmentSettingNotificationBinding
import com.cyvotro.tools.base.BaseFragment

// Shows whether the app's notifications are on, and opens the system's settings for them.
class SettingNotificationFragment : BaseFragment<FragmentSettingNotificationBinding>() {

    companion object {
        @JvmStatic
        fun newInstance() = SettingNotificationFragment()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSettingNotificationBinding.inflate(inflater, container, false)

    override fun initView() {
        binding.back.setOnClickListener { activity?.finish() }
        binding.tvOpen.setOnClickListener {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            // EXTRA_APP_PACKAGE names the app whose notification settings the system screen opens.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            startActivity(intent)
        }
    }

    // Read again on each return, as the settings may have changed it.
    override fun onResume() {
        super.onResume()
        // areNotificationsEnabled reflects the user's choice in system settings, so a change made
        // there shows as soon as the page is back on screen.
        val enabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        binding.tvStatus.setText(if (enabled) R.string.notification_on else R.string.notification_off)
    }

    override fun observeViewModel() {
    }
}

/*
 * Settings page of the sub screen. Its back button finishes the hosting activity. The notification
 * and about rows each start a new SubActivity with their own page key, so each setting opens on a
 * fresh activity.
 */
package com.cyvotro.tools.ui.sub.setting

import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyvotro.databinding.FragmentSettingBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.ui.sub.SubActivity

class SettingFragment : BaseFragment<FragmentSettingBinding>() {

    companion object {
        @JvmStatic
        fun newInstance() = SettingFragment()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSettingBinding.inflate(inflater, container, false)

    override fun initView() {
        binding.back.setOnClickListener { activity?.finish() }
        // The key string decides which page the new SubActivity shows; the home test opens
        // setting_sub the same way.
        binding.rowNotification.setOnClickListener { SubActivity.start(requireActivity(), "notification_sub") }
        binding.rowAbout.setOnClickListener { SubActivity.start(requireActivity(), "about_sub") }
    }

    override fun observeViewModel() {
    }
}

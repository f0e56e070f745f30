/*
 * Fills the about page from the package manager: the label of this application and the versionName
 * of its own package, put into the about_version text.
 */
package com.cyvotro.tools.ui.sub.setting

import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyvotro.R
import com.cyvotro.databinding.FragmentSettingAboutBinding
import com.cyvotro.tools.base.BaseFragment

// The app's name and its version, from the package manager.
class SettingAboutFragment : BaseFragment<FragmentSettingAboutBinding>() {

    companion object {
        @JvmStatic
        fun newInstance() = SettingAboutFragment()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSettingAboutBinding.inflate(inflater, container, false)

    override fun initView() {
        val context = requireContext()
        binding.back.setOnClickListener { activity?.finish() }
        binding.tvAppName.text = context.applicationInfo.loadLabel(context.packageManager)
        // versionName can be null when the package declares none, and it then goes into the format
        // as null.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        binding.tvVersion.text = getString(R.string.about_version, version)
    }

    override fun observeViewModel() {
    }
}

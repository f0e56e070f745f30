/*
 * Reads one boolean from its arguments and shows the cleaned or not-cleaned text under a back
 * button.
 */
package com.cyvotro.tools.ui.sub.appclean

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyvotro.R
import com.cyvotro.databinding.FragmentResultBinding
import com.cyvotro.tools.base.BaseFragment

// Says whether the app was cleaned; its back button closes it.
class AppCleanResultFragment : BaseFragment<FragmentResultBinding>() {

    companion object {
        @JvmStatic
        fun newInstance(cleaned: Boolean) = AppCleanResultFragment().apply {
            // The flag is read only from the arguments bundle, so the page must be built through
            // newInstance.
            arguments = Bundle().apply { putBoolean("param_cleaned", cleaned) }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentResultBinding.inflate(inflater, container, false)

    override fun initView() {
        binding.back.setOnClickListener { activity?.finish() }
        // A missing bundle or flag reads as false, so the not-done text shows.
        val cleaned = arguments?.getBoolean("param_cleaned") == true
        binding.tvResult.setText(if (cleaned) R.string.app_clean_done else R.string.app_clean_not_done)
    }

    override fun observeViewModel() {
    }
}

/*
 * Picks the result text from the type string in its arguments. Boost, cpu, battery and security
 * each have their own text; any other type, or none, shows the clear text.
 */
package com.cyvotro.tools.ui.sub.resualt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyvotro.R
import com.cyvotro.databinding.FragmentResultBinding
import com.cyvotro.tools.base.BaseFragment

// The done page of a job; its back button closes it.
class ResultFragment : BaseFragment<FragmentResultBinding>() {

    companion object {
        @JvmStatic
        fun newInstance(type: String) = ResultFragment().apply {
            arguments = Bundle().apply { putString("param_fragment_type", type) }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentResultBinding.inflate(inflater, container, false)

    override fun initView() {
        binding.back.setOnClickListener { activity?.finish() }
        binding.tvResult.setText(
            when (arguments?.getString("param_fragment_type")) {
                "boost_sub" -> R.string.result_boost
                "cpu_sub" -> R.string.result_cpu
                "battery_sub" -> R.string.result_battery
                "security_sub" -> R.string.result_security
                else -> R.string.result_clear
            }
        )
    }

    override fun observeViewModel() {
    }
}

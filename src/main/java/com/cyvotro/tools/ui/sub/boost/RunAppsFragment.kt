package com.cyvotro.tools.ui.sub.boost

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.animation.ProcessKiller
import com.cyvotro.R
import com.cyvotro.databinding.FragmentAppListBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.ui.sub.AppListAdapter
import com.cyvotro.tools.ui.sub.finish.FinishFragment
import com.qihao.utilcode.util.AppInfo

/**
 * The page of phone boost, CPU cooler and battery saver: the scanned apps, all checked, and a run
 * button that stops the checked ones and plays the run of this type.
 */
open class RunAppsFragment(private val type: String) : BaseFragment<FragmentAppListBinding>() {
    var list: List<AppInfo.Item> = emptyList()
    private val checked = HashSet<AppInfo.Item>()

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentAppListBinding.inflate(inflater, container, false)

    // Called when the run starts, before the finish page opens.
    open fun onRun() {
    }

    override fun initView() {
        checked.addAll(list)
        binding.back.setOnClickListener { activity?.finish() }
        binding.tvTitle.text = getString(R.string.run_apps_found, list.size)
        binding.tvRun.setText(R.string.run_optimize)
        binding.recyclerview.layoutManager = LinearLayoutManager(context)
        binding.recyclerview.adapter = AppListAdapter(list, checked)
        binding.tvRun.setOnClickListener {
            checked.forEach { ProcessKiller.killProcesses(requireContext(), it.packageName) }
            onRun()
            callbacks?.onFragmentChange(FinishFragment.newInstance(type, "param_to_run"), false)
        }
    }

    override fun observeViewModel() {
    }
}

/*
 * Shows the installed non-system apps from the activity-scoped FinishViewModel in a list without
 * check boxes. Tapping one starts SubActivity with the app-clean key, package and name. initView
 * starts the read, and observeViewModel sets a new adapter each time a list is posted.
 */
package com.cyvotro.tools.ui.sub.appclean

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyvotro.R
import com.cyvotro.databinding.FragmentAppListBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.ui.sub.AppListAdapter
import com.cyvotro.tools.ui.sub.SubActivity
import com.cyvotro.tools.ui.sub.finish.FinishViewModel

// Lists the installed apps; choosing one opens its clean page.
class AppCleanMoreFragment : BaseFragment<FragmentAppListBinding>() {

    companion object {
        @JvmStatic
        fun newInstance() = AppCleanMoreFragment()
    }

    /**
     * Scoped to the activity, so the list is shared with other pages of the same activity.
     */
    private val finishViewModel: FinishViewModel by activityViewModels()

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentAppListBinding.inflate(inflater, container, false)

    override fun initView() {
        binding.back.setOnClickListener { activity?.finish() }
        binding.tvTitle.setText(R.string.app_clean_choose)
        // The run button is hidden; this page acts only on row taps.
        binding.tvRun.visibility = ViewGroup.GONE
        binding.recyclerview.layoutManager = LinearLayoutManager(context)
        finishViewModel.searchAppsInfo()
    }

    override fun observeViewModel() {
        finishViewModel.appList.observe(viewLifecycleOwner) { list ->
            binding.recyclerview.adapter = AppListAdapter(list, null) {
                SubActivity.start(requireActivity(), "Key_app_clean", it.packageName, it.name)
            }
        }
    }
}

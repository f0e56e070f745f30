/*
 * Searches external storage on the IO dispatcher for files of at least LARGE_FILE_SIZE and lists
 * them with a check box each. The delete button is wired once the list is in. A box writes
 * straight into its LargeFile, so delete reads the choices from the same objects the adapter
 * shows. Delete removes the chosen files, adds up their sizes and hands the formatted sum to
 * FinishFragment.
 */
package com.cyvotro.tools.ui.sub.large.file

import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.CacheCleaner
import app.animation.DecimalCalculator
import com.cyvotro.R
import com.cyvotro.databinding.FragmentAppListBinding
import com.cyvotro.databinding.ItemAppInfoBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.data.LargeFile
import com.cyvotro.tools.ui.sub.finish.FinishFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Lists the large files on shared storage and deletes the checked ones.
class LargeFileCleanFragment : BaseFragment<FragmentAppListBinding>() {

    companion object {
        // Files of at least this many bytes count as large.
        const val LARGE_FILE_SIZE = 10 * 1024 * 1000L

        @JvmStatic
        fun newInstance() = LargeFileCleanFragment()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentAppListBinding.inflate(inflater, container, false)

    override fun initView() {
        binding.back.setOnClickListener { activity?.finish() }
        binding.tvTitle.setText(R.string.large_file_searching)
        binding.tvRun.setText(R.string.large_file_delete)
        binding.recyclerview.layoutManager = LinearLayoutManager(context)
        val context = requireContext()
        lifecycleScope.launch {
            val files = withContext(Dispatchers.IO) {
                // CacheCleaner.largeFiles is emptied before the search. toList then copies the
                // result into a new list for this page.
                CacheCleaner.largeFiles.clear()
                CacheCleaner.searchLargeFiles(context, Environment.getExternalStorageDirectory().path, size = LARGE_FILE_SIZE).toList()
            }
            binding.tvTitle.text = getString(R.string.large_file_found, files.size)
            binding.recyclerview.adapter = LargeFileAdapter(files)
            binding.tvRun.setOnClickListener { delete(files) }
        }
    }

    // Deletes the checked files and plays the clean with their size; with none checked, nothing happens.
    private fun delete(files: List<LargeFile>) {
        val chosen = files.filter { it.checked }
        if (chosen.isEmpty()) return
        var size = 0.0
        chosen.forEach {
            CacheCleaner.deleteFilePath(it.path, true)
            // Only the chosen files' sizes are summed. For example, 15000000.0 and 20000000.0 give
            // 35000000.0 before formatSize picks a unit.
            size = DecimalCalculator.add(size, it.size)
        }
        val shown = CacheCleaner.formatSize(size)
        callbacks?.onFragmentChange(
            FinishFragment.newInstance("large_file_clear_sub", "param_to_run", shown["unit"] as String, shown["size"] as Double),
            false
        )
    }

    override fun observeViewModel() {
    }

    private inner class LargeFileAdapter(private val files: List<LargeFile>) : RecyclerView.Adapter<LargeFileAdapter.Holder>() {

        inner class Holder(val item: ItemAppInfoBinding) : RecyclerView.ViewHolder(item.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemAppInfoBinding.inflate(layoutInflater, parent, false))

        override fun getItemCount() = files.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val file = files[position]
            val size = CacheCleaner.formatSize(file.size)
            // The app-row layout is reused: the icon view is hidden, and the size line carries the
            // size, the unit and the type's name.
            holder.item.iconDrawable.visibility = View.GONE
            holder.item.appNameText.text = file.name
            holder.item.appSizeText.visibility = View.VISIBLE
            holder.item.appSizeText.text = getString(R.string.large_file_row, size["size"].toString(), size["unit"], file.type.name)
            // Clearing the listener before setting isChecked keeps a recycled row from writing its
            // new state into the file it showed before.
            holder.item.checkSub.setOnCheckedChangeListener(null)
            holder.item.checkSub.isChecked = file.checked
            holder.item.checkSub.setOnCheckedChangeListener { _, isChecked -> file.checked = isChecked }
        }
    }
}

/*
 * Shows a list of apps, each with a checkbox, and a count of how many are checked; tapping the run
 * button moves on to FinishFragment. Each AppInfo.Item's isSystem flag holds its checked state.
 * The select-all checkbox sets the flag on every item and redraws the list, while a row's checkbox
 * flips the flag on its own item. Both paths recount the flags into tvAppNum. Both the back button
 * and the host's back press go through returnEvent's confirmation dialog.
 */
package com.cyvotro.tools.ui.sub.security

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvotro.R
import com.cyvotro.databinding.FragmentSecurityAppBinding
import com.cyvotro.databinding.ItemAppInfoBinding
import com.cyvotro.databinding.ItemAppInfoTopBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.ui.dialog.NormalCommonDialog
import com.cyvotro.tools.ui.sub.finish.FinishFragment
import com.qihao.utilcode.util.AppInfo
import kotlin.jvm.JvmStatic

class SafeFragment : BaseFragment<FragmentSecurityAppBinding>() {

    companion object {
        @JvmStatic
        fun newInstance(): SafeFragment = SafeFragment()
    }

    /**
     * Shared by the count label, the select-all listener and the adapter. Items are changed in
     * place, so a flag flipped from a row is seen by every recount.
     */
    private var appList: List<AppInfo.Item> = emptyList()

    // Asks for confirmation, then goes back (1) or closes the activity (2).
    private fun returnEvent(index: Int) {
        // Navigation happens only inside the dialog's callback. An index other than 1 or 2 does
        // nothing.
        val dialog = NormalCommonDialog(requireContext())
        dialog.setContent(
            desc = getString(R.string.dialog_run_security_desc)
        ).setCallback {
            if (index == 1) {
                callbacks?.onFragmentBackPressed(0)
            } else if (index == 2) {
                activity?.finish()
            }
        }.show()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {
        // Shows the item total until a checkbox changes, after which the recount of checked flags
        // replaces it.
        binding.tvAppNum.text = appList.size.toString()

        binding.back.setOnClickListener {
            returnEvent(2)
        }

        binding.tvRun.setOnClickListener {
            callbacks?.onFragmentChange(FinishFragment.newInstance("security_sub", "param_to_run"), false)
        }

        binding.inAllApp.checkSolved.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                appList.forEach {
                    it.isSystem = true
                }
            }
            else {
                appList.forEach {
                    it.isSystem = false
                }
            }
            // Rebinds every row, since every flag may have changed, so each visible checkbox
            // matches its item.
            binding.recyclerview.adapter?.notifyDataSetChanged()

            // Counts flags that are set. For example, with 3 items after checking all, num becomes
            // 3.
            var num = 0
            appList.forEach {
                if (it.isSystem)
                    num++
            }
            binding.tvAppNum.text = num.toString()
        }

        binding.recyclerview.layoutManager = LinearLayoutManager(context)
        // The holders are inner classes, so they reach the fragment's appList and binding.
        binding.recyclerview.adapter = (object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private val TOP_TYPE = 1
            private val ITEM_TYPE = 2

            inner class ItemHolder(binding: ItemAppInfoBinding) : RecyclerView.ViewHolder(binding.root) {
                val iconDrawable: AppCompatImageView = binding.iconDrawable
                val appName: AppCompatTextView = binding.appNameText
                val checkBoxSub = binding.checkSub

                fun bind(appInfo: AppInfo.Item) {
                    appName.text = appInfo.name
                    iconDrawable.setImageDrawable(appInfo.icon)
                    checkBoxSub.isChecked = appInfo.isSystem
                    // A click listener does not fire when the isChecked assignment above runs.
                    // Rebinding a recycled row therefore leaves the flag alone, and only a user
                    // tap changes it.
                    checkBoxSub.setOnClickListener {
                        appInfo.isSystem = !appInfo.isSystem
                        var num = 0
                        appList.forEach {
                            if (it.isSystem)
                                num++
                        }
                        // Here binding resolves to the fragment's binding, because the holder's
                        // constructor parameter of that name is not a property.
                        binding.tvAppNum.text = num.toString()
                    }
                }
            }

            inner class TopHolder(binding: ItemAppInfoTopBinding) : RecyclerView.ViewHolder(binding.root) {
                val checkSolved: AppCompatCheckBox = binding.checkSolved

                fun bind() {
                    checkSolved.isChecked = true
                }
            }

            // Every row uses the item layout.
            override fun getItemViewType(position: Int): Int {
                return if (position ==0) ITEM_TYPE else ITEM_TYPE
            }


            override fun getItemCount(): Int {
                // One row per item, with no extra row added for a header.
                return appList.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Picks the layout by view type. Any unknown type falls back to the item layout.
                if (TOP_TYPE == viewType) {
                    return TopHolder(ItemAppInfoTopBinding.inflate(layoutInflater, parent, false))
                }
                if (ITEM_TYPE == viewType) {
                    return ItemHolder(ItemAppInfoBinding.inflate(layoutInflater, parent, false))
                }
                return ItemHolder(ItemAppInfoBinding.inflate(layoutInflater, parent, false))
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Only item rows are bound. The position indexes appList directly, which matches
                // getItemCount.
                if (holder is ItemHolder) {
                    holder.bind(appList[position])
                }
            }
        })
    }

    override fun onFragmentBackPressed() {
        // Index 1 confirms, then asks the host to go back.
        returnEvent(1)
    }

    /**
     * Inflated without attaching to the container, leaving attachment to the caller.
     */
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSecurityAppBinding = FragmentSecurityAppBinding.inflate(inflater, container, false)

    override fun observeViewModel() {
    }
}

/*
 * Binds app rows from a fixed list. The checked set is shared with the caller, so what the rows
 * add or remove is what the caller sees when it acts on the set.
 */
package com.cyvotro.tools.ui.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyvotro.databinding.ItemAppInfoBinding
import com.qihao.utilcode.util.AppInfo

/**
 * Rows of apps. With a checked set, each row has a check box that adds or removes its app; without
 * one, a tap on a row calls onClick.
 */
class AppListAdapter(
    private val list: List<AppInfo.Item>,
    private val checked: MutableSet<AppInfo.Item>?,
    private val onClick: (AppInfo.Item) -> Unit = {}
) : RecyclerView.Adapter<AppListAdapter.Holder>() {

    class Holder(val binding: ItemAppInfoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAppInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.binding.iconDrawable.setImageDrawable(item.icon)
        holder.binding.appNameText.text = item.name
        // The row tap calls onClick in both modes; onClick defaults to doing nothing.
        holder.binding.root.setOnClickListener { onClick(item) }
        holder.binding.checkSub.visibility = if (checked == null) View.GONE else View.VISIBLE
        // The old listener is cleared before isChecked is set. A recycled row still holds the
        // previous item's listener, and setting the state would otherwise add or remove that
        // earlier item.
        holder.binding.checkSub.setOnCheckedChangeListener(null)
        holder.binding.checkSub.isChecked = checked?.contains(item) == true
        holder.binding.checkSub.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) checked?.add(item) else checked?.remove(item)
        }
    }
}

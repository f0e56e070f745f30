/*
 * Binds the CleaningFragment rows from CacheApp items. Each row shows the app's icon, name and
 * formatted cache size. Its check box writes back into the item and reports that item's size to
 * the fragment.
 */
package com.cyvotro.tools.ui.sub.clean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.animation.CacheCleaner
import com.cyvotro.R
import com.cyvotro.databinding.ItemAppInfoBinding

// The cleaning page's rows: an app with its cache size; a check box moves the page's total.
class AppInfoAdapter(private val fragment: CleaningFragment, private val list: List<CacheApp>) :
    RecyclerView.Adapter<AppInfoAdapter.Holder>() {

    class Holder(val binding: ItemAppInfoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAppInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        val size = CacheCleaner.formatSize(item.scanner.cacheSize.toDouble())
        holder.binding.iconDrawable.setImageDrawable(item.scanner.appIcon)
        holder.binding.appNameText.text = item.scanner.appName
        holder.binding.appSizeText.visibility = View.VISIBLE
        holder.binding.appSizeText.text = fragment.getString(R.string.clear_unit, size["size"].toString(), size["unit"])
        // The listener is removed before isChecked is set, so binding a recycled row does not
        // report a change for the item it held before.
        holder.binding.checkSub.setOnCheckedChangeListener(null)
        holder.binding.checkSub.isChecked = item.checked
        holder.binding.checkSub.setOnCheckedChangeListener { _, isChecked ->
            item.checked = isChecked
            // item.size is already in the total's unit, not the raw byte count that the row
            // formats.
            fragment.flushCacheSize(item.size, isChecked)
        }
    }
}

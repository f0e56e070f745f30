package com.qihao.utilcode.util

import android.view.View
import com.cyvotro.R

object ViewUtils {
    // Puts a section row of the cleaning page in its scanning state: check box, size and list hidden.
    fun setupItem(item: View) {
        item.findViewById<View>(R.id.check_solved).visibility = View.GONE
        item.findViewById<View>(R.id.cache_size).visibility = View.GONE
        item.findViewById<View>(R.id.recycler_expand).visibility = View.GONE
    }
}

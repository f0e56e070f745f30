/*
 * Holds an installed app's package, label, nullable icon and system flag.
 */
package com.qihao.utilcode.util

import android.graphics.drawable.Drawable

object AppInfo {
    class Item(val packageName: String, val name: String, val icon: Drawable?, var isSystem: Boolean)
}

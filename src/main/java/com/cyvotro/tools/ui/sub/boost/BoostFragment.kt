/*
 * Runs the shared app-list page under the boost_sub type, with no extra step when the run starts.
 */
package com.cyvotro.tools.ui.sub.boost

import com.qihao.utilcode.util.AppInfo

class BoostFragment : RunAppsFragment("boost_sub") {
    companion object {
        @JvmStatic
        fun newInstance(list: List<AppInfo.Item>) = BoostFragment().apply { this.list = list }
    }
}

/*
 * Runs the shared app-list page under the cpu_sub type, which ResultFragment maps to its CPU text.
 */
package com.cyvotro.tools.ui.sub.cpu

import com.cyvotro.tools.ui.sub.boost.RunAppsFragment
import com.qihao.utilcode.util.AppInfo

class CpuFragment : RunAppsFragment("cpu_sub") {
    companion object {
        @JvmStatic
        fun newInstance(list: List<AppInfo.Item>) = CpuFragment().apply { this.list = list }
    }
}

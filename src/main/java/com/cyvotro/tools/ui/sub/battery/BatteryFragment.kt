package com.cyvotro.tools.ui.sub.battery

import com.cyvotro.tools.ui.sub.boost.RunAppsFragment
import com.qihao.utilcode.util.AppInfo
import com.qihao.utilcode.util.SpUtils
import com.qihao.utilcode.util.TimeUtils

class BatteryFragment : RunAppsFragment("battery_sub") {
    companion object {
        @JvmStatic
        fun newInstance(list: List<AppInfo.Item>) = BatteryFragment().apply { this.list = list }
    }

    // FinishFragment reads this time to skip a new scan soon after a run.
    override fun onRun() {
        SpUtils.putLong("values_optimize_battery_time", TimeUtils.now())
    }
}

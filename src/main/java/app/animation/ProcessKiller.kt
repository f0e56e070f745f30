/*
 * Asks ActivityManager to kill a package's background processes and logs the request; any
 * exception, such as a SecurityException without the permission, is only printed.
 */
package app.animation

import android.app.ActivityManager
import android.content.Context
import com.qihao.utilcode.util.LogUtils

object ProcessKiller {

    fun killProcesses(mContext: Context, packageName: String) {
        try {
            val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.killBackgroundProcesses(packageName)
            LogUtils.i("系统立即终止与${packageName} 关联的所有后台进程")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

/*
 * Shows one of several fragments in a single container, chosen by a string key passed in the
 * launching intent. The companion start() writes the key plus package and app name extras and
 * plays an entry animation. initView() reads the key back and hands the matching fragment to
 * goFragment(), which adds it to the container. The extra names written in start() must match the
 * ones read in initView(), and finish() plays the matching exit animation.
 */
package com.cyvotro.tools.ui.sub

import android.app.Activity
import android.content.ComponentName
import android.content.Intent

import androidx.fragment.app.Fragment

import com.cyvotro.R
import com.cyvotro.databinding.ActivitySubBinding
import com.cyvotro.tools.base.BaseActivity
import com.cyvotro.tools.ui.sub.appclean.AppCleanFragment
import com.cyvotro.tools.ui.sub.appclean.AppCleanMoreFragment
import com.cyvotro.tools.ui.sub.clean.CleaningFragment
import com.cyvotro.tools.ui.sub.finish.FinishFragment
import com.cyvotro.tools.ui.sub.large.file.LargeFileCleanFragment
import com.cyvotro.tools.ui.sub.security.SecurityFragment
import com.cyvotro.tools.ui.sub.setting.SettingAboutFragment
import com.cyvotro.tools.ui.sub.setting.SettingFragment
import com.cyvotro.tools.ui.sub.setting.SettingNotificationFragment
import com.qihao.utilcode.util.LogUtils

// Hosts a single sub page, chosen by the "SUBKEY" extra
class SubActivity : BaseActivity<ActivitySubBinding>() {
    override fun getViewBinding(): ActivitySubBinding {
        return ActivitySubBinding.inflate(layoutInflater)
    }


    private fun goFragment(fragment: Fragment) {
        // The fragment is added only when the container is empty, so if initView runs again while
        // a restored fragment is present, no second copy is stacked on top.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment)
                .commit()
        }
    }

    companion object {
        // Opens SubActivity with the given page key and optional app parameters
        fun start(context: Activity, key: String, packageName: String = "", appName: String = "") {
            val intent = Intent()
            intent.component = ComponentName(context, SubActivity::class.java)
            intent.putExtra("SUBKEY", key)
            // The empty-string defaults are always written, so these extras exist even for pages
            // that never read them; only the Key_app_clean branch uses them.
            intent.putExtra("subParamPackageName", packageName)
            intent.putExtra("subParamAppName", appName)
            context.startActivity(intent)
            // This is called right after startActivity so the animation applies to this launch.
            context.overridePendingTransition(R.anim.show_in, R.anim.fake_anim)
        }
    }

    override fun finish() {
        // The exit transition is set after super.finish() so that it applies to this activity
        // closing.
        super.finish()
        overridePendingTransition(R.anim.fake_anim, R.anim.show_out)
    }

    override fun initData() {
    }

    override fun initView() {

        val key = intent.extras?.getString("SUBKEY")
        LogUtils.d("SubActivity key:$key")
        // A missing or unknown key matches no branch, so nothing is added and the container stays
        // empty. Several keys share FinishFragment, and key_advice_boast_n passes the same
        // boost_sub argument as boost_sub.
        when (key) {
            "Key_app_clean" -> {
                // These are read as nullable. Intents built by start() hold empty strings, so null
                // arrives only from intents built elsewhere.
                val packageName =intent.extras?.getString("subParamPackageName")
                val   appName =intent.extras?.getString("subParamAppName")
                goFragment(
                    AppCleanFragment.newInstance(packageName,appName)
                )
            }
            "Key_app_clean_more" -> {
                goFragment(
                    AppCleanMoreFragment
                        .newInstance()
                )
            }
            "cpu_sub" -> {
                goFragment(
                    FinishFragment.newInstance("cpu_sub")
                )
            }
            "clear_sub" -> {
                goFragment(
                    CleaningFragment.newInstance()
                )
            }
            "boost_sub" -> {
                goFragment(
                    FinishFragment.newInstance("boost_sub")
                )
            }
            "setting_sub" -> {
                goFragment(
                    SettingFragment.newInstance()
                )
            }
            "notification_sub" -> {
                goFragment(
                    SettingNotificationFragment.newInstance()
                )
            }
            "battery_sub" -> {
                goFragment(
                    FinishFragment.newInstance("battery_sub")
                )
            }
            "key_advice_boast_n" -> {
                goFragment(
                    FinishFragment.newInstance("boost_sub")
                )
            }
            "key_large_File_Cleaner" -> {
                goFragment(
                    LargeFileCleanFragment.newInstance()
                )
            }
            "security_sub" -> {
                goFragment(
                    SecurityFragment.newInstance()
                )
            }
            "about_sub" -> {
                goFragment(
                    SettingAboutFragment.newInstance()
                )
            }
        }


    }
}

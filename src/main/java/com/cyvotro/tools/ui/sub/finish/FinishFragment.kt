/*
 * Runs the finishing screen for the boost, cleaning, large-file, security, CPU, battery and
 * app-clean flows, in one of two modes picked by the "param_fragment_run" argument. In scan mode
 * it shows a looping animation and waits for the activity-scoped view model to deliver the app
 * list, then moves on to the matching list screen. In run mode it plays a type-specific animation
 * and then shows the result screen. The shared flags stop and finishTag connect the parts: dialogs
 * raised by back presses or by the usage-access check set stop, and the delayed navigation in
 * observeViewModel checks it. The back handling and the dialogs' positive clicks read finishTag to
 * decide whether the work has already finished.
 */
package com.cyvotro.tools.ui.sub.finish

import android.animation.Animator
import android.animation.ValueAnimator
import android.animation.ValueAnimator.INFINITE
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.cyvotro.R
import com.cyvotro.databinding.FragmentFinishBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.ui.dialog.NormalCommonDialog
import com.cyvotro.tools.ui.dialog.PermissionDialogActivity
import com.cyvotro.tools.ui.sub.appclean.AppCleanResultFragment
import com.cyvotro.tools.ui.sub.battery.BatteryFragment
import com.cyvotro.tools.ui.sub.boost.BoostFragment
import com.cyvotro.tools.ui.sub.cpu.CpuFragment
import com.cyvotro.tools.ui.sub.resualt.ResultFragment
import com.qihao.utilcode.util.AppInfo
import com.qihao.utilcode.util.LogUtils
import com.qihao.utilcode.util.SpUtils
import com.qihao.utilcode.util.TimeUtils
import com.qihao.utilcode.util.UsageUtils
import app.animation.ViewAnimator
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import app.animation.AnimatorListenerAdapter

class FinishFragment : BaseFragment<FragmentFinishBinding>() {

    companion object {
        /**
         * Stores every parameter under a fixed argument key that initView reads back. Passing run
         * as "param_to_run" selects run mode, and any other value, including the default "",
         * selects scan mode. The unit and size values are only shown by cleanAnimation, and pop
         * only changes the negative button of the back dialog.
         */
        @JvmStatic
        fun newInstance(
            type: String,
            run: String? = "",
            unit: String = "",
            size: Double = 0.0,
            pop: Boolean = false
        ): FinishFragment {
            val fragment = FinishFragment()
            val args = Bundle().apply {
                putString("param_fragment_type", type)
                putString("param_fragment_run", run)
                putString("param_unit_cache", unit)
                putDouble("param_size_cache", size)
                putBoolean("param_pop", pop)
            }
            fragment.arguments = args

            return fragment
        }
    }


    /**
     * These five fields are filled from the arguments in initView. size stays null only when the
     * fragment has no arguments.
     */
    private var fragmentType: String? = null
    private var fragmentRun: String? = null
    private var unit: String? = null
    private var size: Double? = null
    private var pop = false
    private lateinit var animator: ValueAnimator
    private var disposable: Disposable? = null
    private var isToPermission = false
    private var isDeepOpen = false
    /**
     * Set when the scan animation starts and read by the observer to work out how much of the
     * minimum scan time is left.
     */
    var scanStartTime: Long? = null
    var appListTime: Long? = null
    /**
     * Set to true while a dialog pauses the flow. The delayed navigation in observeViewModel skips
     * its fragment change while this is true.
     */
    var stop = false
    /**
     * Becomes true once the scan delay or the finish animation has ended. From then on, back
     * presses and the dialogs' positive clicks navigate forward instead of asking to abort.
     */
    var finishTag = false
    /**
     * Counts the icon-loop ticks and is never reset, so the loop in handler runs only once per
     * fragment.
     */
    private var index: Int = 0


    /**
     * Scoped to the activity, so the app list it publishes is shared with other fragments of the
     * same activity.
     */
    private val finishViewModel: FinishViewModel by activityViewModels()

    /**
     * Used in run mode for boost, CPU and battery. It hides the battery animation, replaces the
     * scan Lottie with a looping one, and, through the listener, starts the handler's icon loop.
     * The loop ends by calling finishAnimation.
     */
    private fun boostAnimation() {
        binding.ivTemDianchi.visibility =  View.GONE
        binding.ivTemDianchi.cancelAnimation()
        binding.ivTemDianchi.clearAnimation()
        binding.ivTem.cancelAnimation()
        binding.ivTem.clearAnimation()
        binding.ivTem.visibility = View.VISIBLE
        binding.ivTem.setAnimation("lottie_home/mainpage_scan/mainpage_scan.json")
        binding.ivTem.repeatCount = INFINITE
        // The listener goes on before the animation plays: a cached composition can start it at once.
        binding.ivTem.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                handler.sendEmptyMessage(0)
            }
        })
        binding.ivTem.playAnimation()
    }

    /**
     * Bound to the main looper so that handleMessage can change views directly. Only messages with
     * what 0 are handled, and each one schedules the next until the loop ends.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                try {
                    // The first tick raises index to 1. The loop stops when index reaches
                    // list.size or 30, whichever comes first. With 5 apps, icons 1 to 4 are shown
                    // and the fifth tick ends the loop. With 40 apps, the loop ends at tick 30.
                    index++
                    if (index != list.size && index != 30) {
                        // The modulo keeps the read within the list even when index passes the
                        // last position.
                        binding.ivTemLogo.setImageDrawable(
                            list[index % list.size].icon
                        )
                        ViewAnimator.fadeIn(binding.ivTemLogo)
                        // Ticks 1 to 19 wait 300 ms and later ticks wait 200 ms, so a full 30-tick
                        // loop lasts about 19 × 300 + 10 × 200 = 7700 ms.
                        if (index >= 20) {
                            sendEmptyMessageDelayed(0, 200)
                        } else {
                            sendEmptyMessageDelayed(0, 300)
                        }
                    } else {
                        // Hides the scan animation and the icon before the shared finish animation
                        // takes over the screen.
                        binding.ivTem.visibility = View.GONE
                        binding.ivTemLogo.visibility = View.GONE
                        finishAnimation()
                    }
                } catch (e: Throwable) {
                    // With an empty list the modulo by zero throws, so the catch ends the loop and
                    // goes straight to finishAnimation.
                    e.printStackTrace()
                    finishAnimation()
                }
            }
        }
    }


    /**
     * Used in run mode for the clear, large-file and app-clean types. It shows the cached size
     * with its unit while the rubbish animation loops, then hands over to finishAnimation after a
     * fixed 2500 ms.
     */
    private fun cleanAnimation() {
        binding.tvDesc.text = ""
        binding.tvDescDot.text = ""
        binding.tvUnitText.text = unit
        size?.let {
            // The format prints two decimals, so a size of 12.5 is shown as 12.50.
            binding.tvDateText.showNumberWithAnimation(it.toFloat(), "%1$01.2f", false)
        }
        binding.ivTem.visibility = GONE
        binding.lottieCleanRubbish.repeatCount = INFINITE
        binding.lottieCleanRubbish.playAnimation()
        // The delayed block clears the size text and unit so that they do not stay on screen
        // during the finish animation.
        binding.lottieCleanRubbish.postDelayed(
            {
                binding.tvUnitText.text = ""
                binding.tvDateText.text = ""
                binding.lottieCleanRubbish.visibility = GONE
                finishAnimation()
            }, 2500
        )
    }

    /**
     * The shared last step of boostAnimation and cleanAnimation. It stops the dots animator and
     * the rubbish animation, hides the back button and plays the finish animation. Only when that
     * animation ends does navigation happen, through finishAnimationEnd.
     */
    private fun finishAnimation() {
        binding.lottieCleanRubbish.cancelAnimation()
        binding.lottieCleanRubbish.visibility = GONE
        // animator is lateinit. initView assigns it in both modes before any path can reach this
        // line.
        animator.cancel()
        binding.tvDesc.text = ""
        binding.tvDescDot.text = ""
        binding.back.visibility = GONE
        binding.animationView.visibility = View.VISIBLE
        binding.animationView.playAnimation()
        binding.animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                finishAnimationEnd()
            }
        })
    }

    /**
     * Maps the type to its result screen. Types that are not listed, such as "security_sub", do
     * nothing here because the security branch of initView navigates on its own.
     */
    private fun finishAnimationEnd() {
        finishTag = true

        fragmentType?.let {
            when (it) {
                "boost_sub" -> {
                    callbacks?.onFragmentChange(ResultFragment.newInstance("boost_sub"), false)
                }
                "clear_sub" -> {
                    callbacks?.onFragmentChange(ResultFragment.newInstance("clear_sub"), false)
                }
                "large_file_clear_sub" -> {
                    callbacks?.onFragmentChange(ResultFragment.newInstance("large_file_clear_sub"), false)
                }
                "cpu_sub" -> {
                    callbacks?.onFragmentChange(ResultFragment.newInstance("cpu_sub"), false)
                }
                "Key_app_clean" -> {
                    callbacks?.onFragmentChange(AppCleanResultFragment.newInstance(true), false)
                }
                "battery_sub" -> {
                    callbacks?.onFragmentChange(ResultFragment.newInstance("battery_sub"), false)
                }
            }
        }
    }

    /**
     * Replaced by each emission of the view model's app list. It stays empty until the first one
     * arrives.
     */
    private var list: List<AppInfo.Item> = emptyList()

    /**
     * 检查权限
     */
    private fun requestUsage(context: Context) {
        // Only the three usage-related types get a message. Any other type leaves the content
        // empty, but those types never reach the dialog below.
        val content = when (fragmentType) {
            "boost_sub" -> context.getString(R.string.usage_boost)
            "cpu_sub" -> context.getString(R.string.usage_cpu)
            "battery_sub" -> context.getString(R.string.usage_battery)
            else -> ""
        }
        fragmentType?.let {
            if (it == "boost_sub"
                || it == "cpu_sub"
                || it == "battery_sub"
            ) {
                // The dialog appears only when the stored flag asks for usage access and the
                // permission is still missing. Otherwise the else branch clears stop.
                if (SpUtils.getBoolean("usage_access_need_for_organic", false) && !UsageUtils.hasUsageAccess(context)) {
                    NormalCommonDialog(context)
                        .setup(
                            content = content,
                            confirmText = context.getString(R.string.usage_dialog_yes)
                        )
                        .setOnPositiveClick {
                            // The positive button leaves the screen through the host's back
                            // callback with argument 1.
                            callbacks?.onFragmentBackPressed(1)
                        }
                        .setOnNegativeClick {
                            // The negative button opens the system usage-access settings and then
                            // starts PermissionDialogActivity in a new task on top of them.
                            context.startActivity(
                                Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                            )
                            val intent = Intent(context, PermissionDialogActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        }.show()
                    // 打断分析动画
                    stop = true

                } else {
                    // Clearing stop lets the delayed navigation in observeViewModel go ahead if it
                    // has not fired yet.
                    stop = false
                    // If the scan already finished while the dialog was up, that navigation was
                    // skipped. This restarts the same type in run mode instead.
                    if (finishTag) {
                        fragmentType?.let {
                            when (it) {
                                "battery_sub" -> {
                                    callbacks?.onFragmentChange(
                                        newInstance("battery_sub", "param_to_run"), false
                                    )
                                }
                                "cpu_sub" -> {
                                    callbacks?.onFragmentChange(
                                        newInstance("cpu_sub", "param_to_run"), false
                                    )
                                }
                                "boost_sub" -> {
                                    callbacks?.onFragmentChange(
                                        newInstance("boost_sub", "param_to_run"), false
                                    )
                                }
                            }

                        }
                    }

                }
            }
        }
    }


    /**
     * Handles both back paths: returnTo is 1 from the system back press and 2 from the on-screen
     * back button. The value only matters for the negative dialog button when pop is false.
     */
    private fun returnEvent(returnTo: Int) {
        // For the app-clean type, back presses are ignored completely, so the branches below never
        // handle it.
        if (fragmentType == "Key_app_clean") {
            return
        }
        // Once the work has finished, back goes forward to the result screen for the type instead
        // of offering to abort.
        if (finishTag) {
            fragmentType?.let {
                when (it) {
                    "boost_sub" -> {
                        callbacks?.onFragmentChange(ResultFragment.newInstance("boost_sub"), false)
                    }
                    "clear_sub" -> {
                        callbacks?.onFragmentChange(ResultFragment.newInstance("clear_sub"), false)
                    }
                    "large_file_clear_sub" -> {
                        callbacks?.onFragmentChange(ResultFragment.newInstance("large_file_clear_sub"), false)
                    }
                    "security_sub" -> {
                        callbacks?.onFragmentChange(ResultFragment.newInstance("security_sub"), false)
                    }
                    "cpu_sub" -> {
                        callbacks?.onFragmentChange(ResultFragment.newInstance("cpu_sub"), false)
                    }
                    "Key_app_clean" -> {
                        callbacks?.onFragmentChange(ResultFragment.newInstance("Key_app_clean"), false)
                    }
                    "battery_sub" -> {
                        callbacks?.onFragmentChange(ResultFragment.newInstance("battery_sub"), false)
                    }
                }
            }
            return
        }
        var desc = ""
        // Pauses the pending navigation while the dialog is open. Only the positive button clears
        // this flag again.
        stop = true
        // Run mode gets a type-specific message, and scan mode always gets the generic
        // interrupt-scan message.
        if ("param_to_run" == fragmentRun) {
            fragmentType?.let {
                desc = when (it) {
                    "boost_sub" -> getString(R.string.dialog_run_phone_boost_desc)
                    "clear_sub" -> getString(R.string.dialog_run_clear_desc)
                    "large_file_clear_sub" -> getString(R.string.dialog_run_clear_desc)
                    "security_sub" -> getString(R.string.dialog_run_security_desc)
                    "cpu_sub" -> getString(R.string.dialog_run_cpu_cooler_desc)
                    "Key_app_clean" -> getString(R.string.dialog_run_clear_desc)
                    "battery_sub" -> getString(R.string.dialog_run_battery_saver_desc)
                    else -> ""
                }
            }

        } else {
            desc = getString(R.string.dialog_break_scanning_desc)
        }
        val context = requireContext()
        NormalCommonDialog(context)
            .setup(content = desc)
            .setOnPositiveClick {
                // Resumes the flow. If the scan is still running, the observer's delayed step will
                // now navigate once it fires.
                stop = false
                // If the scan ended while the dialog was open, its navigation was skipped, so the
                // list screen for the type is opened here with the current list.
                if (finishTag) {
                    fragmentType?.let {
                        when (it) {
                            "battery_sub" -> {
                                callbacks?.onFragmentChange(BatteryFragment.newInstance(list), false)
                            }
                            "cpu_sub" -> {
                                callbacks?.onFragmentChange(CpuFragment.newInstance(list), false)
                            }
                            "boost_sub" -> {
                                callbacks?.onFragmentChange(BoostFragment.newInstance(list), false)
                            }
                        }
                    }
                }
            }
            .setOnNegativeClick {
                // When pop is set, the negative button always pops back with argument 1, whichever
                // path opened the dialog.
                if (pop) {
                    callbacks?.onFragmentBackPressed(1)

                } else {
                    // The system back press (1) pops back with argument 0, and the on-screen
                    // button (2) finishes the whole activity.
                    when (returnTo) {
                        1 -> {
                            callbacks?.onFragmentBackPressed(0)
                        }
                        2 -> {
                            requireActivity().finish()
                        }
                    }
                }

            }
            .show()
    }

    /**
     * 注意：finish有运行中 和 不是运行中
     *
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Starts the app search at once. The result arrives through the appList observer in
        // observeViewModel.
        finishViewModel.searchAppsInfo()

        // Missing keys fall back to the Bundle defaults: null strings, 0.0 and false.
        arguments?.let {
            fragmentType = it.getString("param_fragment_type")
            fragmentRun = it.getString("param_fragment_run")
            unit = it.getString("param_unit_cache")
            size = it.getDouble("param_size_cache")
            pop = it.getBoolean("param_pop")
        }

        // The on-screen back button passes 2, so when the dialog is declined outside pop mode the
        // activity is finished.
        binding.back.setOnClickListener{
            returnEvent(2)
        }

        isDeepOpen = SpUtils.getBoolean("usage_access_need_for_organic", false)

        // Selects one of the two modes for the entire lifetime of this fragment.
        val toRun = "param_to_run" == fragmentRun
        if (toRun) {
            //运行中
            binding.tvDesc.text = getText(R.string.finish_run_optimizing)
            // Cycles the dots text. A value of 0 shows one dot, 1 shows two, and both 2 and the
            // end value 3 show three.
            animator = ValueAnimator.ofInt(0, 3).setDuration(1000)
            animator.addUpdateListener {
                val num = it.animatedValue
                if (num == 0) {
                    binding.tvDescDot.text = "."
                } else if (num == 1) {
                    binding.tvDescDot.text = ".."
                } else {
                    binding.tvDescDot.text = "..."
                }
            }
            // A repeat count of 3 gives four runs of 1000 ms, so the dots change for about 4 s and
            // then stop.
            animator.repeatCount = 3
            animator.start()

            fragmentType?.let {
                when (it) {
                    "boost_sub" -> {
                        binding.back.text = getText(R.string.phone_boost)
                        boostAnimation()
                    }
                    "clear_sub" -> {
                        // Records in preferences that a clean finished, when it finished, and a
                        // zero cached size.
                        SpUtils.putBoolean("clean_finish_key",true)
                        SpUtils.putLong("clean_finish_time_key", TimeUtils.now())
                        SpUtils.putInt("clean_cache_dummy_size_key",0)
                        binding.back.text = getText(R.string.clear)
                        cleanAnimation()
                    }
                    "large_file_clear_sub" -> {
                        binding.back.text = getText(R.string.large_file_cleaner)
                        cleanAnimation()
                    }
                    "security_sub" -> {
                        binding.back.text = getText(R.string.security)
                        binding.tvDesc.text = ""
                        binding.tvDescDot.visibility = GONE
                        SpUtils.putBoolean("security_finish_key",true)
                        SpUtils.putLong("security_finish_time_key",System.currentTimeMillis())
                        // The security type has no scan step of its own. It plays the finish
                        // animation directly and records its finish flag and time first.
                        binding.animationView.visibility = View.VISIBLE
                        binding.animationView.playAnimation()
                        binding.animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator?) {
                                super.onAnimationStart(animation)
                                // The launch is tied to the fragment's lifecycleScope, so the
                                // delayed text change is dropped if the fragment is destroyed
                                // first.
                                lifecycleScope.launch {
                                    delay(1500)
                                    binding.tvDesc.text = getText(R.string.all_safe)
                                }
                            }

                            // Navigates to the security result directly, because
                            // finishAnimationEnd has no branch for this type.
                            override fun onAnimationEnd(animation: Animator?) {
                                finishTag = true
                                callbacks?.onFragmentChange(ResultFragment.newInstance("security_sub"), false)
                            }
                        })
                    }
                    "cpu_sub" -> {
                        binding.back.text = getText(R.string.cpu_cooler)
                        boostAnimation()
                    }
                    "Key_app_clean" -> {
                        binding.back.text = getText(R.string.clear)
                        cleanAnimation()
                    }
                    "battery_sub" -> {
                        binding.back.text = getText(R.string.battery_saver)
                        boostAnimation()
                    }

                }
            }

        } else {
            // In scan mode the same dots animator runs, but no finish text is set before it.
            animator = ValueAnimator.ofInt(0, 3).setDuration(1000)
            animator.addUpdateListener {
                val num = it.animatedValue
                if (num == 0) {
                    binding.tvDescDot.text = "."
                } else if (num == 1) {
                    binding.tvDescDot.text = ".."
                } else {
                    binding.tvDescDot.text = "..."
                }
            }
            animator.repeatCount = 3
            animator.start()

            fragmentType?.let {
                when (it) {
                    "battery_sub" -> {
                        binding.tvDesc.text = getText(R.string.finish_battery_saver_scanning_desc)
                        binding.back.text = getText(R.string.battery_saver)
                        // A height of 1 pixel effectively hides the finish animation view during
                        // the scan.
                        binding.animationView.layoutParams.height = 1
                        binding.ivTem.visibility = GONE
                        binding.ivTemDianchi.visibility = VISIBLE
                        binding.ivTemDianchi.repeatCount = INFINITE
                        binding.ivTemDianchi.playAnimation()
                    }
                    "cpu_sub" -> {
                        binding.tvDesc.text = getText(R.string.finish_cpu_cooler_scanning_desc)
                        binding.back.text = getText(R.string.cpu_cooler)
                        binding.animationView.layoutParams.height = 1
                        binding.ivTem.visibility = View.VISIBLE
                        binding.ivTem.setAnimation("lottie_home/cpu_cooler.json")
                        binding.ivTem.repeatCount = INFINITE
                        binding.ivTem.playAnimation()
                    }
                    "boost_sub" -> {
                        binding.tvDesc.text = getText(R.string.finish_phone_boost_scanning_desc)
                        binding.back.text = getText(R.string.phone_boost)
                        binding.animationView.layoutParams.height = 1
                        binding.ivTem.visibility = View.VISIBLE
                        binding.ivTem.setAnimation("lottie_home/phone_boost/phone_boost.json")
                        binding.ivTem.setImageAssetsFolder("lottie_home/phone_boost/images")
                        binding.ivTem.speed = 1.78f
                        binding.ivTem.playAnimation()
                    }
                }
            }
            // Read by the observer, which runs its timing code only in this same scan mode.
            scanStartTime = TimeUtils.now()
        }
    }

    override fun observeViewModel() {
        // Each emission stores the list and its size. In scan mode it also schedules the move to
        // the next screen.
        finishViewModel.appList.observe(viewLifecycleOwner) { appList ->
            list = appList
            //存储运行app数量
            SpUtils.putInt("run_app_num_key", appList.size)
            // Run mode only needs the list for the handler's icon loop, so nothing more happens
            // here.
            if ("param_to_run" == fragmentRun) {
                //结束
            } else {
                // The delay is tied to the fragment's lifecycleScope, so it is dropped if the
                // fragment is destroyed before it fires.
                lifecycleScope.launch {
                    appListTime = TimeUtils.now()
                    LogUtils.d("appListTime-scanStartTime=" + (appListTime!! - scanStartTime!!))
                    // Keeps the scan screen up for at least 3 s from scanStartTime. If the list
                    // arrives after 1200 ms, this waits 1800 ms more. If more than 3000 ms have
                    // passed, the delay is not positive and returns at once.
                    delay(3000 - (appListTime!! - scanStartTime!!))
                    LogUtils.d(
                        "time=" +
                                (TimeUtils.now() - scanStartTime!!)
                    )
                    // The scan counts as finished even when stop suppresses the navigation below.
                    // The paths that later clear stop check this flag to catch up.
                    finishTag = true
                    // While a dialog holds stop, nothing happens here, and the dialog's handler
                    // does the navigation instead.
                    if (!stop) {
                        fragmentType?.let {
                            when (it) {
                                "battery_sub" -> {
                                    // With the stats flag on, the stored optimisation time is
                                    // compared with now using a 60000 ms unit. abs ignores the
                                    // sign, so a span of 10 or -10 counts as below 15 and leads
                                    // straight to run mode.
                                    if (SpUtils.isEnabled("all_extra_stats_enable")) {
                                        if (abs(
                                                TimeUtils.getTimeSpanByNow(
                                                    SpUtils.getLong(
                                                        "values_optimize_battery_time"
                                                    ),
                                                    60000
                                                )
                                            ) < 15
                                        ) {
                                            //去优化
                                            callbacks?.onFragmentChange(
                                                newInstance(
                                                    "battery_sub",
                                                    "param_to_run"
                                                ), false
                                            )
                                        } else {
                                            // Otherwise the battery list screen opens with the
                                            // apps that were just delivered.
                                            callbacks?.onFragmentChange(BatteryFragment.newInstance(appList), false)
                                        }
                                    } else {
                                        callbacks?.onFragmentChange(BatteryFragment.newInstance(appList), false)
                                    }

                                }
                                "cpu_sub" -> {
                                    callbacks?.onFragmentChange(CpuFragment.newInstance(appList), false)
                                }
                                "boost_sub" -> {
                                    callbacks?.onFragmentChange(BoostFragment.newInstance(appList), false)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onDetach() {
        super.onDetach()
        // The check avoids touching an unassigned lateinit field if the fragment detaches before
        // initView has run.
        if (this::animator.isInitialized) {
            animator.cancel()
        }
        // Drops the pending ticks of the run-mode icon loop.
        handler.removeMessages(0)
    }

    /**
     * The system back press passes 1, so when the dialog is declined outside pop mode it only pops
     * back instead of finishing the activity.
     */
    override fun onFragmentBackPressed() {
        returnEvent(1)
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentFinishBinding {
        // Inflates without attaching to the container, leaving the fragment machinery to add the
        // view.
        return FragmentFinishBinding.inflate(inflater, container, false)
    }

    /**
     * Runs the usage-access check on every resume in scan mode, so returning from the settings
     * screen checks the permission again and can clear stop.
     */
    override fun onResume() {
        super.onResume()
        if ("param_to_run" != fragmentRun) {
            val context = requireContext()
            requestUsage(context)
        }
    }


}

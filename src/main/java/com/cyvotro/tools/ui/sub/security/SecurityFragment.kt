/*
 * Runs the security-scan screen. It starts an app scan in SecurityViewModel, plays the
 * securityText animation, and fills one progress bar from two sources: the view model's count and
 * a main-thread Handler that ticks scanProcess. Whichever source reaches 100 first sets finishScan
 * and, unless stop is set, moves on to SafeFragment. Back presses set stop and open a dialog:
 * confirming leaves the screen, and cancelling clears stop, then either finishes or runs the scan
 * again.
 */
package com.cyvotro.tools.ui.sub.security

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.cyvotro.R
import com.cyvotro.databinding.FragmentSecurityBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.data.AVLInfo
import com.cyvotro.tools.ui.dialog.NormalCommonDialog
import com.qihao.utilcode.util.SpUtils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.animation.AnimatorListenerAdapter
import io.reactivex.rxjava3.disposables.Disposable

/**
 * 安全检测页面
 */
class SecurityFragment : BaseFragment<FragmentSecurityBinding>() {

    private val securityViewModel: SecurityViewModel by viewModels()
    private var listSerializable: List<AVLInfo> = ArrayList()
    private var animator: ValueAnimator? = null
    /**
     * Only the Handler changes this value. It starts at 5, jumps to 11, then rises by 1 every 120
     * ms until it reaches 100.
     */
    private var scanProcess = 5 // 扫描进度
    private var time = 0L
    private var disposable: Disposable? = null
    /**
     * Set by either progress source when it hits 100. It lets the dialog's cancel path go straight
     * to SafeFragment.
     */
    private var finishScan = false // 是否扫描结束
    /**
     * Set while the leave dialog is open, so a scan finishing in the meantime does not switch
     * fragments.
     */
    private var stop = false

    companion object {
        @JvmStatic
        fun newInstance() = SecurityFragment()
    }

    /**
     * A bar below 100 means a scan is still running, so the dialog warns about stopping it.
     */
    private val desc: String
        get() {
            if (binding.progressSecurity.progress != 100) {
                return getString(R.string.dialog_break_scanning_desc)
            }
            return getString(R.string.dialog_run_security_desc)
        }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSecurityBinding.inflate(inflater, container, false)

    override fun initView() {
        binding.backSecurity.setOnClickListener {
            returnEvent(2)
            stop = true
        }
        //判断是否是第一次进入
        if (SpUtils.getBoolean(
                "security_init_first_KEY",
                true
            )
        ) {
            // Runs only on the first visit. It shows the init_first text with initInfo hidden for
            // one second.
            lifecycleScope.launch {
                binding.initInfo.visibility = View.GONE
                binding.safetyScanning.text = getString(R.string.init_first)
                delay(1000)
                binding.initInfo.visibility = View.VISIBLE
                binding.safetyScanning.text = getString(R.string.safety_scanning)
            }
        } else {
            binding.initInfo.visibility = View.VISIBLE
            binding.safetyScanning.text = getString(R.string.safety_scanning)
        }

        securityViewModel.searchAppsInfo(requireContext())


        // Cleared right after the check above, so later visits skip the one-second delay.
        SpUtils.putBoolean(
            "security_init_first_KEY",
            false
        )
        // The animation plays at triple speed until the 44% frame. The update listener then drops
        // it to normal speed.
        binding.securityText.setSpeed(3.0f)
        binding.securityText.playAnimation()
        binding.securityText.addAnimatorListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
            }
        })

        binding.securityText.addAnimatorUpdateListener { valueAnimator ->
            val value =
                (valueAnimator.animatedFraction * 100).toInt() // animatedFraction 取值的百分比，
            // On the first frame at or past 44% of the animation (the tip is still hidden) the bar
            // shows the starting 5%. Ticking starts 300 ms later, and the animation drops to
            // normal speed.
            if (value >= 44 && binding.textTip.visibility != View.VISIBLE) { // 动画播放到44%时显示进度并开始计时
                binding.progressSecurity.progress = scanProcess
                binding.textTip.text =
                    getString(R.string.progress_rate,"$scanProcess%")
                binding.textTip.visibility = View.VISIBLE

                mHandle.sendEmptyMessageDelayed(0, 300) // 再0.3秒后才开始 scanProcess

                binding.securityText.setSpeed(1f)
            }
        }
    }

    /**
     * 监听扫描过程进度
     */
    override fun observeViewModel() {
        securityViewModel.text.observe(viewLifecycleOwner, { text ->
            binding.initInfo.text = text
        })

        // Writes to the same bar as updateScanView, so the shown value can jump between the real
        // app share (for example, 3 of 50 apps gives 6) and the ticked value.
        securityViewModel.count.observe(viewLifecycleOwner, {
            binding.progressSecurity.progress = it
            binding.textTip.text = getString(R.string.progress_rate,"$it%")
            if (it == 100) {
                finishScan = true
                if (!stop) {
                    finishScan()
                }
            }
        })

    }

    /**
     * Uses addToBackStack = false, so back from SafeFragment does not return to this scan.
     */
    private fun finishScan() {
        //扫描完成 显示安全页面
        callbacks?.onFragmentChange(SafeFragment.newInstance(), addToBackStack = false)
    }


    /**
     * 定时推进扫描进度：从5开始先+6并延迟200ms，之后每120ms +1
     */
    private val mHandle: Handler = object : Handler(Looper.getMainLooper()) {
        // Sample ticks: 5 is shown as nothing and becomes 11 after 200 ms. Then 11 becomes 12, and
        // 12 is drawn. At 99 it becomes 100, and the next tick draws 100. No further message is
        // posted once scanProcess reaches 100.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                updateScanView(scanProcess)
                if (scanProcess < 100) { //未到100时继续递增
                    if (scanProcess == 5) {
                        scanProcess = scanProcess + 6
                        sendEmptyMessageDelayed(0, 200)
                    } else {
                        scanProcess++
                        sendEmptyMessageDelayed(0, 120)
                    }
                }
            }
        }
    }

    override fun onFragmentBackPressed() {
        returnEvent(1)
        stop = true
    }

    /**
     * Type 1 comes from the system back key and hands back to callbacks. Type 2 comes from the
     * back button and finishes the activity.
     */
    private fun returnEvent(type: Int) {
        // Any exception while building or showing the dialog, such as requireContext failing after
        // detach, is only printed.
        try {
            NormalCommonDialog(requireContext())
                .setContent(desc = desc)
                .setConfirmListener {
                    when (type) {
                        //扫描事件中 按物理返回键
                        1 -> {
                            callbacks?.onFragmentBackPressed(0)
                        }
                        //点击返回按钮
                        2 -> {
                            activity?.finish()
                        }
                    }
                }
                .setCancelListener {
                    // Clearing stop lets a later 100 from either source navigate again.
                    stop = false
                    if (finishScan) {
                        finishScan()
                    } else {
                        // Starts a new scan that resets the view model's counters and begins again
                        // at the first app.
                        securityViewModel.searchAppsInfo(requireContext())
                    }
                }
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更新扫描进度显示
     */
    private fun updateScanView(passNum: Int) {
        // Values below 5 are never drawn. The ticker starts at 5, so this skips nothing it sends.
        if (passNum < 5) {
            return
        }

        // Checks the field, not passNum. From the Handler the two are equal, so reaching 100
        // removes any queued tick.
        if (scanProcess >= 100) {
            //当前进度 已加载成功
            mHandle.removeMessages(0)
            scanProcess = 100
        }
        //只在6的倍数或100时刷新进度条
        if (passNum % 6 == 0 || passNum == 100) {
            binding.progressSecurity.progress = passNum
            binding.textTip.text =
                getString(R.string.progress_rate,"${passNum}%")
            if (passNum == 100) {
                finishScan = true
                if (!stop) {
                    finishScan()
                }
            }
        }
    }


    override fun onDetach() {
        disposable?.dispose()
        super.onDetach()
        // Drops pending ticks so handleMessage does not run updateScanView after the fragment has
        // detached.
        mHandle.removeMessages(0)
    }
}

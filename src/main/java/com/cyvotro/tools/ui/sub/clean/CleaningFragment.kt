/*
 * Drives a storage-cleaning screen: it gets storage access, asks the shared view model for cache
 * data, shows scan progress, lists the apps found and lets the user tick rows and run a clear.
 * initView wires the four section headers and then requests permission, and every path that ends
 * with access granted calls getCacheFile. From then on the view model's LiveData drives the
 * screen: cacheSize starts the app search and the progress job, progressInt moves the bar and
 * picks simulation or the finish screen, and appList swaps in a new adapter. The row adapter
 * reports check changes back through flushCacheSize, which keeps size, cacheNum and isCheckAll in
 * step with the cache header box that onCheckedChanged watches.
 */
package com.cyvotro.tools.ui.sub.clean

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.DecimalCalculator
import com.cyvotro.R
import com.cyvotro.databinding.FragmentCleaningBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.ui.dialog.NormalCommonDialog
import com.cyvotro.tools.ui.sub.finish.FinishFragment
import com.cyvotro.tools.ui.sub.resualt.ResultFragment
import com.qihao.utilcode.util.AnimUtils
import com.qihao.utilcode.util.DeepCleanUtils
import com.qihao.utilcode.util.LogUtils
import com.qihao.utilcode.util.SpUtils
import com.qihao.utilcode.util.ToastUtils
import com.qihao.utilcode.util.ViewUtils
import permission.PermissionDialog
import java.text.DecimalFormat
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * One instance handles every click and every header check-box change, so onClick and
 * onCheckedChanged branch on the view that fired.
 */
class CleaningFragment : BaseFragment<FragmentCleaningBinding>(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Scoped to the host activity, so the same view model instance is shared with anything else in
     * that activity.
     */
    private val cleaningViewModel: CleaningViewModel by activityViewModels()
    private lateinit var recyclerViewCache: RecyclerView
    private lateinit var recyclerViewFiles: RecyclerView
    private lateinit var recyclerViewApplication: RecyclerView
    private lateinit var recyclerViewResidual: RecyclerView
    /**
     * Starts empty, so itemCount is 0 until appList delivers models. The observer then builds a
     * new adapter instead of filling this one.
     */
    private var appInfoAdapter: AppInfoAdapter =
        AppInfoAdapter(this, emptyList())
    private lateinit var checkSolvedCache: AppCompatCheckBox
    private lateinit var checkSolvedFiles: AppCompatCheckBox
    private lateinit var checkSolvedApplication: AppCompatCheckBox
    private lateinit var checkSolvedResidual: AppCompatCheckBox

    private lateinit var imageTipIconCache: AppCompatImageView
    private lateinit var imageTipIconFiles: AppCompatImageView
    private lateinit var imageTipIconApplication: AppCompatImageView
    private lateinit var imageTipIconResidual: AppCompatImageView

    /**
     * Handle for the progress run from cleanupProgress. It is cancelled on back and replaced when
     * the confirm dialog is cancelled.
     */
    private var job: Job? = null

    /**
     * Progress value saved when the user backs out, used as the start point if the dialog is
     * cancelled.
     */
    private var processNum = 0
    /**
     * Unit label taken from the cacheSize map and shown beside every total.
     */
    private var unit: String = "B"
    /**
     * Running total of checked items. It starts at 0.0 and only flushCacheSize changes it.
     */
    private var size: Double = 0.0
    /**
     * Two fixed decimals: 1.5 is shown as "1.50".
     */
    private val df: DecimalFormat = DecimalFormat("0.00")
    /**
     * True while every row is checked. It lets unchecking the cache header clear all rows.
     */
    private var isCheckAll = false
    /**
     * Results of checkItem. checkAll means no laid-out row is unchecked, and notAllChecked stays
     * true only when no laid-out row is checked.
     */
    var checkAll = true

    var notAllChecked = true
    /**
     * Number of checked rows as counted by flushCacheSize. onCheckedChanged compares it with the
     * adapter's item count.
     */
    private var cacheNum = 0

    /**
     * Reads the boxes through the layout manager, so a position with no view gives a null box and
     * changes neither flag. Example: rows checked, unchecked, off-screen give checkAll false and
     * notAllChecked false. An empty adapter leaves both true.
     */
    private fun checkItem() {
        checkAll = true
        notAllChecked = true
        for (num in 0 until appInfoAdapter.itemCount) {
            val view: View? = recyclerViewCache.layoutManager?.findViewByPosition(num)
            val childAt: AppCompatCheckBox? =
                view?.findViewById(R.id.check_sub)
            if (childAt?.isChecked == false) {
                checkAll = false
            }
            if (childAt?.isChecked == true) {
                notAllChecked = false
            }
        }
    }

    /**
     * Sets each laid-out row's box. A row whose box changes moves cacheNum through
     * flushCacheSize; a position without a view is left as it is.
     */
    private fun flushItem(checked: Boolean = false) {
        for (num in 0 until appInfoAdapter.itemCount) {
            val view: View? = recyclerViewCache.layoutManager?.findViewByPosition(num)
            val childAt: AppCompatCheckBox? =
                view?.findViewById(R.id.check_sub)
            childAt?.isChecked = checked
        }
    }

    /**
     * Adds or subtracts one item's size from the running total and one row from cacheNum,
     * relabels the sections and syncs the cache header box. The clear button works only while at
     * least one row is checked. A null itemSize leaves the total as it is but still refreshes this
     * state.
     */
    fun flushCacheSize(itemSize: Double?, add: Boolean) {
        itemSize?.let {
            size = if (add) {
                DecimalCalculator.add(size, it)
            } else {
                DecimalCalculator.subtract(size, it)
            }
        }
        // cacheNum moves even when itemSize is null.
        cacheNum += if (add) 1 else -1
        // A subtraction that overshoots is floored at zero before the totals are written. For
        // example, 1.20 minus 1.25 shows 0.00.
        if (size <= 0) {
            size = 0.0
        }
        // Only the cache header uses df. The other three headers get Double.toString text, so 2.5
        // shows as "2.5", not "2.50".
        binding.itemAppCache.cacheSize.text = getString(R.string.clear_unit, df.format(size), unit)
        binding.itemAppFiles.cacheSize.text = getString(R.string.clear_unit, size.toString(), unit)
        binding.itemApplication.cacheSize.text = getString(R.string.clear_unit, size.toString(), unit)
        binding.itemAppResidual.cacheSize.text = getString(R.string.clear_unit, size.toString(), unit)
        lifecycleScope.launch {
            delay(800)
        }
        // The flags must be fresh before the header box and clear button are updated below.
        checkItem()
        if (checkAll) {
            // Setting the header to true calls onCheckedChanged, which runs flushItem(true). Rows
            // that are already checked do not change, so this adds nothing to the total.
            checkSolvedCache.isChecked = true
            isCheckAll = true
        } else {
            // isCheckAll is cleared before the header box is unchecked. The onCheckedChanged call
            // this causes then leaves the other rows checked when one row is unchecked, as cacheNum
            // no longer equals the item count.
            isCheckAll = false
            checkSolvedCache.isChecked = false
        }
        LogUtils.d("checkAll=$checkAll")
        // With nothing checked, the button loses its listener, so a tap does nothing until a row
        // is checked again.
        if (notAllChecked) {
            binding.clearButtonFinish.setBackgroundResource(R.drawable.bg_button_unpress)
            binding.clearButtonFinish.setOnClickListener(null)
        } else {
            binding.clearButtonFinish.setBackgroundResource(R.drawable.bg_button_blue)
            binding.clearButtonFinish.setOnClickListener(this)
        }
        binding.dateText.text = df.format(size)
    }

    /**
     * Picks the dialog text by whether the scan bar has reached 100.
     */
    private fun getDesc(): String {
        return if (binding.progressClean.progress != 100) {
            getString(R.string.dialog_break_scanning_desc)
        } else {
            getString(R.string.dialog_run_clear_desc)
        }
    }

    /**
     * Slides the view sideways by the AnimUtils distance over 1200 ms. It is never reversed.
     */
    private fun quitAnimation(view: View) {
        val animator = ObjectAnimator.ofFloat(view, "translationX", AnimUtils.quitTranslationX())
        animator.duration = 1200
        animator.start()
    }

    /**
     * On API 30 and up, all-files access is required. Below that, runtime read and write
     * permission is required. Request code 546 links this method to onActivityResult and
     * onRequestPermissionsResult.
     */
    private fun requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                cleaningViewModel.getCacheFile(requireActivity())
            } else {
                val dialog = PermissionDialog(requireActivity())
                dialog.setOnOptionSelectedListener(object : PermissionDialog.OnOptionSelectedListener {
                    override fun onOptionSelected(selected: Int) {
                        when (selected) {
                            // Option 0 declines: the activity closes and a toast explains why.
                            0 -> {
                                dialog.dismiss()
                                requireActivity().finish()
                                ToastUtils.showShort(R.string.no_write_permision)
                            }

                            1 -> {
                                val intent = Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                                intent.data = Uri.parse("package:" + requireContext().packageName)
                                // The settings screen's result comes back to onActivityResult with
                                // code 546.
                                startActivityForResult(intent, 546)
                            }
                        }
                    }
                })
                dialog.show()
            }
        } else {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                cleaningViewModel.getCacheFile(requireActivity())
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 546
                )
            }
        }
    }

    /**
     * State 1 hands the back press to the host, and state 2 closes the activity. Cancel restarts
     * progress from processNum to 100 and stores the new job so a later back can cancel it.
     */
    private fun returnEvent(state: Int) {
        NormalCommonDialog(requireContext()).setup(desc = getDesc())
            .setOnConfirmListener {
                when (state) {
                    1 -> callbacks?.onFragmentBackPressed(0)
                    2 -> activity?.finish()
                }
            }
            .setOnCancelClickListener {
                job = cleaningViewModel.cleanupProgress(processNum, 100)
            }.show()
    }

    /**
     * 模拟清理
     */
    private fun simulation() {
        // It is called from three observers but acts only once progress is 100 and the list has
        // items, whichever of the two arrives last.
        if (binding.progressClean.progress == 100 && appInfoAdapter.itemCount > 0) {
            val drawable = ColorDrawable()
            drawable.color = resources.getColor(R.color.progress_end, null)
            binding.progressClean.progressDrawable = drawable
            binding.itemAppCache.checkSolved.visibility = View.VISIBLE
            binding.itemAppCache.cacheSize.visibility = View.VISIBLE
            binding.itemAppFiles.root.visibility = View.GONE
            binding.itemApplication.root.visibility = View.GONE
            binding.itemAppResidual.root.visibility = View.GONE
            // flushItem reaches only rows that already have a view, so it runs after a 500 ms
            // pause. Each row it checks goes through flushCacheSize, so size is built up before
            // the number animates.
            lifecycleScope.launch {
                delay(500)
                flushItem(true)
                binding.dateText.showNumberWithAnimation(size.toFloat(), "%1$01.2f")
            }
            recyclerViewCache.visibility = View.VISIBLE
            imageTipIconCache.setImageResource(R.drawable.xialacaidan_icon_xiangshang)
            val drawable1 = ContextCompat.getDrawable(requireContext(), R.drawable.gantantubiao)
            drawable1?.let {
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                binding.tipCleanText.setText(R.string.tip_text_clean)
                binding.tipCleanText.setCompoundDrawables(it, null, null, null)
            }
        }
    }

    /**
     * All four lists share the first adapter instance. Only the cache list later receives the
     * adapter built from appList.
     */
    override fun initView() {
        ViewUtils.setupItem(binding.itemAppCache.root)
        ViewUtils.setupItem(binding.itemAppFiles.root)
        ViewUtils.setupItem(binding.itemApplication.root)
        ViewUtils.setupItem(binding.itemAppResidual.root)
        binding.backClean.setOnClickListener(this)
        binding.itemAppCache.itemTextName.text = getString(R.string.app_cache)
        binding.itemAppCache.root.setOnClickListener(this)
        binding.itemAppFiles.itemTextName.text = getString(R.string.app_files)
        binding.itemAppFiles.root.setOnClickListener(this)
        binding.itemApplication.itemTextName.text = getString(R.string.app_item_Application)
        binding.itemApplication.root.setOnClickListener(this)
        binding.itemAppResidual.itemTextName.text = getString(R.string.app_residual)
        binding.itemAppResidual.root.setOnClickListener(this)
        if (DeepCleanUtils.isSupported(context)) {
            binding.itemAppFiles.tvDeepCleanTag.visibility = View.VISIBLE
            binding.itemApplication.tvDeepCleanTag.visibility = View.VISIBLE
        }
        recyclerViewCache = binding.itemAppCache.recyclerExpand.apply {
            layoutManager = LinearLayoutManager(context)
            setAdapter(appInfoAdapter)
        }
        checkSolvedCache = binding.itemAppCache.checkSolved
        imageTipIconCache = binding.itemAppCache.imageTipIcon
        recyclerViewFiles = binding.itemAppFiles.recyclerExpand.apply {
            layoutManager = LinearLayoutManager(context)
            setAdapter(appInfoAdapter)
        }
        checkSolvedFiles = binding.itemAppFiles.checkSolved
        imageTipIconFiles = binding.itemAppFiles.imageTipIcon
        recyclerViewApplication = binding.itemApplication.recyclerExpand.apply {
            layoutManager = LinearLayoutManager(context)
            setAdapter(appInfoAdapter)
        }
        checkSolvedApplication = binding.itemApplication.checkSolved
        imageTipIconApplication = binding.itemApplication.imageTipIcon
        recyclerViewResidual = binding.itemAppResidual.recyclerExpand.apply {
            layoutManager = LinearLayoutManager(context)
            setAdapter(appInfoAdapter)
        }
        checkSolvedResidual = binding.itemAppResidual.checkSolved
        imageTipIconResidual = binding.itemAppResidual.imageTipIcon
        // The listeners are attached after the fields are assigned, because onCheckedChanged reads
        // them.
        checkSolvedCache.setOnCheckedChangeListener(this)
        checkSolvedFiles.setOnCheckedChangeListener(this)
        checkSolvedApplication.setOnCheckedChangeListener(this)
        checkSolvedResidual.setOnCheckedChangeListener(this)
        binding.tipCleanText.setCompoundDrawables(null, null, null, null)
        // Permission is requested last. Every granted path leads to getCacheFile and then to the
        // observers below.
        requestWritePermission()
    }

    override fun observeViewModel() {
        cleaningViewModel.cacheSize.observe(viewLifecycleOwner) { map ->
            unit = map["unit"] as String
            val sizeValue = map["size"] as Double
            binding.unitText.text = unit
            cleaningViewModel.searchAppsInfo()
            // The progress run starts at 1 and its job is kept for cancelling on back.
            job = cleaningViewModel.cleanupProgress(1, 100)
            binding.itemAppCache.cacheSize.text = getString(R.string.clear_unit, df.format(sizeValue), unit)
        }
        cleaningViewModel.progressInt.observe(viewLifecycleOwner) { progress ->
            binding.progressClean.progress = progress
            // With the "refresh" preference on, all four sections are shown on every tick. At 40
            // the screen can jump to the finish screen if the view model allows it, and otherwise
            // simulation is tried on each tick.
            if (SpUtils.getBoolean("refresh", false)) {
                binding.itemAppCache.recyclerExpand.visibility = View.GONE
                binding.itemAppFiles.root.visibility = View.VISIBLE
                binding.itemApplication.root.visibility = View.VISIBLE
                binding.itemAppResidual.root.visibility = View.VISIBLE
                if (progress == 40 && cleaningViewModel.isSatisfyRequire()) {
                    callbacks?.onFragmentChange(
                        FinishFragment.newInstance("clear_sub", "param_to_run", unit, size), false
                    )
                }
                simulation()
            } else if (progress == 100) {
                if (cleaningViewModel.isSatisfyRequire()) {
                    callbacks?.onFragmentChange(
                        FinishFragment.newInstance("clear_sub", "param_to_run", unit, size), false
                    )
                } else {
                    simulation()
                }
            }
        }
        cleaningViewModel.appList.observe(viewLifecycleOwner) { models ->
            if (models.isEmpty()) {
                callbacks?.onFragmentChange(
                    ResultFragment.newInstance("clear_sub"), false
                )
            }
            appInfoAdapter = AppInfoAdapter(this, models)
            recyclerViewCache.adapter = appInfoAdapter
            simulation()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only API 30 and up is handled here. Below that, permission results arrive in
        // onRequestPermissionsResult.
        if (requestCode == 546) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    cleaningViewModel.getCacheFile(requireActivity())
                } else {
                    ToastUtils.showShort(R.string.no_write_permision)
                    requireActivity().finish()
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView) {
            binding.itemAppCache.checkSolved -> {
                // Checking the header always checks every row. Unchecking clears rows only when
                // isCheckAll is set or every row is counted. Example: 3 rows, all checked, then
                // one is unchecked: cacheNum drops to 2 and isCheckAll becomes false, so the
                // header unchecks itself and the other two stay checked.
                if (isChecked || isCheckAll || cacheNum == appInfoAdapter.itemCount) {
                    flushItem(isChecked)
                }
            }

            // The other three headers only show or hide their list and flip the arrow icon.
            binding.itemAppFiles.checkSolved -> {
                if (isChecked) {
                    recyclerViewFiles.visibility = View.VISIBLE
                    imageTipIconFiles.setImageResource(R.drawable.xialacaidan_icon_xiangshang)
                } else {
                    recyclerViewFiles.visibility = View.GONE
                    imageTipIconFiles.setImageResource(R.drawable.xialacaidan_icon_default)
                }
            }

            binding.itemApplication.checkSolved -> {
                if (isChecked) {
                    recyclerViewApplication.visibility = View.VISIBLE
                    imageTipIconApplication.setImageResource(R.drawable.xialacaidan_icon_xiangshang)
                } else {
                    recyclerViewApplication.visibility = View.GONE
                    imageTipIconApplication.setImageResource(R.drawable.xialacaidan_icon_default)
                }
            }

            binding.itemAppResidual.checkSolved -> {
                if (isChecked) {
                    recyclerViewResidual.visibility = View.VISIBLE
                    imageTipIconResidual.setImageResource(R.drawable.xialacaidan_icon_xiangshang)
                } else {
                    recyclerViewResidual.visibility = View.GONE
                    imageTipIconResidual.setImageResource(R.drawable.xialacaidan_icon_default)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Tapping the cache header toggles its list and arrow.
            R.id.item_app_cache -> {
                if (recyclerViewCache.visibility == View.GONE) {
                    recyclerViewCache.visibility = View.VISIBLE
                    imageTipIconCache.setImageResource(R.drawable.xialacaidan_icon_xiangshang)
                } else {
                    recyclerViewCache.visibility = View.GONE
                    imageTipIconCache.setImageResource(R.drawable.xialacaidan_icon_default)
                }
            }

            R.id.clear_button_finish -> {
                // clearAll runs at once, before the animations start.
                cleaningViewModel.clearAll(requireActivity())
                val controller = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_slide_right)
                recyclerViewCache.layoutAnimation = controller
                // fillAfter keeps rows at the animation's end position. notifyDataSetChanged makes
                // the list lay out again so the animation plays.
                controller.animation.fillAfter = true
                controller.animation.isFillEnabled = true
                recyclerViewCache.adapter?.notifyDataSetChanged()
                // The header slides out after 300 ms, the bar colour resets, and 1000 ms later the
                // finish screen opens with the current unit and size.
                lifecycleScope.launch {
                    delay(300)
                    quitAnimation(binding.itemAppCache.root)
                    val drawable = ColorDrawable()
                    drawable.color = resources.getColor(R.color.progress_start, null)
                    binding.progressClean.progressDrawable = drawable
                    delay(1000)
                    callbacks?.onFragmentChange(
                        FinishFragment.newInstance("clear_sub", "param_to_run", unit, size), false
                    )
                }
            }

            R.id.back_clean -> {
                // Progress is saved and the job stopped before the dialog opens, so cancelling the
                // dialog can resume from here.
                processNum = binding.progressClean.progress
                job?.cancel()
                returnEvent(2)
            }
        }
    }

    /**
     * Same as the back button, except that confirming hands back to the host instead of closing
     * the activity.
     */
    override fun onFragmentBackPressed() {
        processNum = binding.progressClean.progress
        job?.cancel()
        returnEvent(1)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        LogUtils.d("onRequestPermissionsResult")
        if (requestCode == 546) {
            // Both permissions are checked again instead of reading grantResults. Any denial
            // closes the activity.
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                cleaningViewModel.getCacheFile(requireActivity())
            } else {
                ToastUtils.showShort(R.string.no_write_permision)
                requireActivity().finish()
            }
        }
    }

    /**
     * attachToParent is false because the fragment manager attaches the view itself.
     */
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCleaningBinding {
        return FragmentCleaningBinding.inflate(inflater, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance(): CleaningFragment {
            return CleaningFragment()
        }
    }
}

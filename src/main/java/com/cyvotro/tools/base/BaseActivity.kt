/*
 * Gives each activity a view binding and a page container. onCreate builds the binding from the
 * subclass, shows it, then calls initData before initView. Pages report through
 * BaseFragment.Callbacks: onFragmentChange swaps the page shown in R.id.fragment_container. Back
 * presses go to the shown page first, which chooses whether to pop or leave.
 */
package com.cyvotro.tools.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.cyvotro.R

/**
 * Hosts the pages in R.id.fragment_container and takes their navigation calls.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), BaseFragment.Callbacks {
    lateinit var binding: VB

    abstract fun getViewBinding(): VB

    abstract fun initData()

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding()
        setContentView(binding.root)
        initData()
        initView()
    }

    override fun onFragmentChange(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        // commitAllowingStateLoss lets the swap run even after the activity's state is saved,
        // where commit would throw. A change made then can be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    // 0 leaves the page; 1 pops a page that was pushed on the back stack, else leaves.
    override fun onFragmentBackPressed(type: Int) {
        if (type == 1 && supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        val page = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Pages that are not a BaseFragment get the system's default back handling.
        if (page is BaseFragment<*>) {
            page.onFragmentBackPressed()
        } else {
            super.onBackPressed()
        }
    }
}

/*
 * Gives each page a view binding and a link to its host. onAttach picks up the host as Callbacks,
 * and onDetach drops it, so callbacks is null outside that span and calls through it do nothing.
 * onCreateView builds the binding, and onViewCreated runs initView before observeViewModel.
 */
package com.cyvotro.tools.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    // The host activity, which changes pages and leaves them.
    interface Callbacks {
        fun onFragmentChange(fragment: Fragment, addToBackStack: Boolean)
        fun onFragmentBackPressed(type: Int)
    }

    lateinit var binding: VB
    var callbacks: Callbacks? = null

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun initView()

    abstract fun observeViewModel()

    // The system back key while this page is shown.
    open fun onFragmentBackPressed() {
        callbacks?.onFragmentBackPressed(0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? leaves callbacks null when the host is not a Callbacks, rather than throwing.
        callbacks = context as? Callbacks
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = getViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeViewModel()
    }
}

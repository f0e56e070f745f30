/*
 * Builds a two-button dialog from a view binding in its constructor. Callers fill in the text and
 * the listeners through chained setters, each of which returns the dialog. Both listeners start as
 * no-ops, so a button with no listener set just closes the dialog.
 */
package com.cyvotro.tools.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.cyvotro.databinding.DialogNormalCommonBinding

/**
 * A text with a confirm and a cancel button. Each button closes the dialog and runs its listener;
 * the several setters of a button are the names its callers use.
 */
class NormalCommonDialog(context: Context) : Dialog(context) {
    private val binding = DialogNormalCommonBinding.inflate(layoutInflater)
    private var onConfirm: () -> Unit = {}
    private var onCancel: () -> Unit = {}

    init {
        setContentView(binding.root)
        binding.tvConfirm.setOnClickListener {
            // The listener runs only after dismiss, so it finds this dialog already dismissed.
            dismiss()
            onConfirm()
        }
        binding.tvCancel.setOnClickListener {
            dismiss()
            onCancel()
        }
    }

    fun setContent(desc: String): NormalCommonDialog = setup(desc = desc)

    fun setup(desc: String = "", content: String = "", confirmText: String? = null): NormalCommonDialog {
        // Empty parts are dropped before joining. setup(desc = "Delete?") shows only that line,
        // and two non-empty parts show on two lines.
        binding.tvContent.text = listOf(desc, content).filter { it.isNotEmpty() }.joinToString("\n")
        // A null confirmText keeps the button's current text.
        confirmText?.let { binding.tvConfirm.text = it }
        return this
    }

    fun setCallback(listener: () -> Unit) = setConfirmListener(listener)

    fun setOnConfirmListener(listener: () -> Unit) = setConfirmListener(listener)

    fun setOnPositiveClick(listener: () -> Unit) = setConfirmListener(listener)

    fun setConfirmListener(listener: () -> Unit): NormalCommonDialog {
        onConfirm = listener
        return this
    }

    fun setOnCancelClickListener(listener: () -> Unit) = setCancelListener(listener)

    fun setOnNegativeClick(listener: () -> Unit) = setCancelListener(listener)

    fun setCancelListener(listener: () -> Unit): NormalCommonDialog {
        onCancel = listener
        return this
    }
}

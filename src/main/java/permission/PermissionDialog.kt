/*
 * A storage prompt that cannot be cancelled and reports the user's choice to one listener as a
 * number. It does not dismiss itself or act on the choice; that is left to the listener.
 */
package permission

import android.app.Activity
import android.app.Dialog
import com.cyvotro.R
import com.cyvotro.databinding.DialogNormalCommonBinding

/**
 * Asks for storage access: option 0 declines, option 1 opens the settings.
 */
class PermissionDialog(activity: Activity) : Dialog(activity) {

    interface OnOptionSelectedListener {
        fun onOptionSelected(selected: Int)
    }

    private var listener: OnOptionSelectedListener? = null

    init {
        val binding = DialogNormalCommonBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back presses and outside taps do nothing, so the user must pick one of the two buttons.
        setCancelable(false)
        binding.tvContent.setText(R.string.permission_storage_desc)
        binding.tvConfirm.setText(R.string.permission_open_settings)
        binding.tvCancel.setText(R.string.permission_decline)
        // A click made before any listener is set does nothing.
        binding.tvCancel.setOnClickListener { listener?.onOptionSelected(0) }
        binding.tvConfirm.setOnClickListener { listener?.onOptionSelected(1) }
    }

    fun setOnOptionSelectedListener(listener: OnOptionSelectedListener) {
        this.listener = listener
    }
}

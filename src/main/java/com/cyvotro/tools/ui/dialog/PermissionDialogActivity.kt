package com.cyvotro.tools.ui.dialog

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cyvotro.R

// Shown over the usage-access settings: asks the user to switch access on; a tap closes it.
class PermissionDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.setText(R.string.usage_permission_tip)
        text.setPadding(48, 48, 48, 48)
        text.setOnClickListener { finish() }
        setContentView(text)
    }
}

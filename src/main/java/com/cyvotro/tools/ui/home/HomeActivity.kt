/*
 * Wires every direct child of home_buttons to open SubActivity, with that child's tag as the page
 * key.
 */
package com.cyvotro.tools.ui.home

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.cyvotro.R
import com.cyvotro.tools.ui.sub.SubActivity

// The launcher: each button opens the page whose key is its tag.
class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val buttons = findViewById<ViewGroup>(R.id.home_buttons)
        for (i in 0 until buttons.childCount) {
            // Each child needs a String tag; a missing or other tag makes the cast fail on tap.
            buttons.getChildAt(i).setOnClickListener { SubActivity.start(this, it.tag as String) }
        }
    }
}

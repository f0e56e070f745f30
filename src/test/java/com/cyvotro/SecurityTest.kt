package com.cyvotro

import androidx.fragment.app.Fragment
import com.cyvotro.tools.ui.sub.resualt.ResultFragment
import com.cyvotro.tools.ui.sub.security.SecurityFragment
import com.qihao.utilcode.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    @Test
    fun scanGoesThroughTheSafePageToTheResult() {
        Phone.install("com.example.notes", "Notes")
        val page = Phone.open("security_sub")
        Phone.runUntil { Phone.page(page) is ResultFragment }
        assertEquals(listOf("SecurityFragment", "SafeFragment", "FinishFragment", "ResultFragment"), Phone.pages.distinct())
        assertEquals("No threats found, your phone is safe", (Phone.page(page) as ResultFragment).binding.tvResult.text.toString())
    }

    @Test
    fun onlyTheFirstVisitShowsTheInitText() {
        val shown = mutableListOf<String>()
        val record = { page: Fragment -> if (page is SecurityFragment) shown.add(page.binding.safetyScanning.text.toString()) }
        Phone.open("security_sub", record)
        assertFalse(SpUtils.getBoolean("security_init_first_KEY", true))
        Phone.open("security_sub", record)
        assertEquals(listOf("Preparing the virus library", "Scanning apps"), shown)
    }
}

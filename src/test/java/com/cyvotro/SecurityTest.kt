/*
 * Robolectric tests for the security scan flow that opens under the key "security_sub". Each test
 * drives it through the Phone helper: open the page, advance time with run or runUntil, and read
 * the current fragment with Phone.page. The tests check four things: the order of pages from scan
 * to result, that an open back dialog holds the finished scan, what appears once the animation
 * passes 44%, and how the first-visit flag in SpUtils changes the scanning text.
 */
package com.cyvotro

import android.view.View
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieCompositionFactory
import com.cyvotro.tools.ui.dialog.NormalCommonDialog
import com.cyvotro.tools.ui.sub.resualt.ResultFragment
import com.cyvotro.tools.ui.sub.security.SafeFragment
import com.cyvotro.tools.ui.sub.security.SecurityFragment
import com.qihao.utilcode.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    @Test
    fun scanGoesThroughTheSafePageToTheResult() {
        // One app is installed before the page opens, and the expected result still reports no
        // threats.
        Phone.install("com.example.notes", "Notes")
        val page = Phone.open("security_sub")
        Phone.runUntil { Phone.page(page) is SafeFragment }
        // A further 3000 ms passes after SafeFragment appears and before the run button is
        // clicked.
        Phone.run(3000)
        // The safe page waits for its run button.
        (Phone.page(page) as SafeFragment).binding.tvRun.performClick()
        Phone.runUntil { Phone.page(page) is ResultFragment }
        // distinct() collapses repeated entries, so this checks the order in which each fragment
        // first appeared, not how often it was recorded.
        assertEquals(listOf("SecurityFragment", "SafeFragment", "FinishFragment", "ResultFragment"), Phone.pages.distinct())
        assertEquals("No threats found, your phone is safe", (Phone.page(page) as ResultFragment).binding.tvResult.text.toString())
    }

    @Test
    fun theBackButtonHoldsTheFinishedScanWhileItsDialogIsOpen() {
        var scan: SecurityFragment? = null
        // Back is clicked as soon as SecurityFragment is shown, so the dialog opens while the scan
        // is still running; scan keeps the fragment for the later checks.
        val page = Phone.open("security_sub") { if (it is SecurityFragment) { scan = it; it.binding.backSecurity.performClick() } }
        val dialog = ShadowDialog.getLatestDialog() as NormalCommonDialog
        Phone.runUntil { scan!!.binding.progressSecurity.progress == 100 }
        Phone.run(1000)
        // With the dialog still open, reaching 100 does not move the flow on: the same fragment
        // instance stays on the page.
        assertSame(scan, Phone.page(page))
        assertTrue(dialog.isShowing)
        // Cancel closes the dialog, and 100 ms later the flow has moved on to SafeFragment.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        Phone.run(100)
        assertTrue(Phone.page(page) is SafeFragment)
    }

    @Test
    fun ticksStartWhenTheAnimationStepsPast44Percent() {
        val shown = mutableListOf<Int>()
        Phone.open("security_sub") { page ->
            if (page is SecurityFragment) {
                // The view loads its animation off the main thread; set it now so the jump plays a frame.
                page.binding.securityText.setComposition(
                    LottieCompositionFactory.fromAssetSync(Phone.context, "lottie_home/security_scan.json").value!!
                )
                // Jumping straight to 0.5 steps past 44% in one frame; the tip should then be
                // visible and the progress bar at 5.
                page.binding.securityText.progress = 0.5f
                shown.addAll(listOf(page.binding.textTip.visibility, page.binding.progressSecurity.progress))
            }
        }
        assertEquals(listOf(View.VISIBLE, 5), shown)
    }

    @Test
    fun onlyTheFirstVisitShowsTheInitText() {
        val shown = mutableListOf<String>()
        val record = { page: Fragment -> if (page is SecurityFragment) shown.add(page.binding.safetyScanning.text.toString()) }
        Phone.open("security_sub", record)
        // The first open sets the stored flag to false, so the second open shows the ordinary
        // scanning text instead of the init text.
        assertFalse(SpUtils.getBoolean("security_init_first_KEY", true))
        Phone.open("security_sub", record)
        assertEquals(listOf("Preparing the virus library", "Scanning apps"), shown)
    }
}

/*
 * Tests the large file cleaner. Files of at least LARGE_FILE_SIZE anywhere on shared storage are
 * listed. The run button does nothing while no row is checked. A run deletes only the checked
 * files, then shows finish and result pages.
 */
package com.cyvotro

import android.widget.TextView
import com.cyvotro.tools.ui.sub.large.file.LargeFileCleanFragment
import com.cyvotro.tools.ui.sub.resualt.ResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LargeFileTest {

    @Test
    fun largeFilesAreListedAndOnlyTheCheckedOnesDeleted() {
        val large = LargeFileCleanFragment.LARGE_FILE_SIZE.toInt()
        val movie = Phone.file("Movies/a.mp4", large + 1)
        // A file of exactly LARGE_FILE_SIZE bytes is still listed, so the limit itself counts as
        // large, while the 1000-byte PDF does not.
        val archive = Phone.file("Download/b.zip", large)
        val song = Phone.file("Music/c.mp3", large + 2)
        Phone.file("Download/small.pdf", 1000)
        val page = Phone.open("key_large_File_Cleaner")
        val list = Phone.page(page) as LargeFileCleanFragment
        Phone.runUntil { list.binding.recyclerview.childCount == 3 }
        assertEquals("3 large files", list.binding.tvTitle.text.toString())

        list.binding.tvRun.performClick()
        // Half a second later the page is unchanged: rows start unchecked, so a run with none
        // checked does nothing.
        Phone.run(500)
        assertEquals(listOf("LargeFileCleanFragment"), Phone.pages)

        val rows = list.binding.recyclerview
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.app_name_text).text.toString() != "c.mp3" }
            .forEach { it.findViewById<TextView>(R.id.check_sub).performClick() }
        list.binding.tvRun.performClick()
        assertFalse(movie.exists() || archive.exists())
        assertTrue(song.exists())
        Phone.runUntil { Phone.page(page) is ResultFragment }
        assertEquals(listOf("LargeFileCleanFragment", "FinishFragment", "ResultFragment"), Phone.pages)
    }
}

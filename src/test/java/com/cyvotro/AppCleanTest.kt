/*
 * Robolectric tests for the per-app cleaner. A clean page is reached through the list page, as a
 * user would reach it. The scan fills per-type counts and sizes, and the clean button deletes what
 * was found. The activity then moves through a finish page to a result page. CacheScanner is also
 * called directly, to check which folders count for each package.
 */
package com.cyvotro

import app.animation.CacheScanner
import com.cyvotro.tools.ui.sub.appclean.AppCleanFragment
import com.cyvotro.tools.ui.sub.appclean.AppCleanMoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppCleanTest {

    // Chooses the app on the list page and opens its clean page, as a tap does.
    private fun openFromList(): AppCleanFragment {
        // Key_app_clean_more opens the list of installed apps. Only one app is installed here, so
        // the test waits until its single row is bound and then taps it.
        val more = Phone.open("Key_app_clean_more")
        val list = Phone.page(more) as AppCleanMoreFragment
        Phone.runUntil { list.binding.recyclerview.childCount == 1 }
        list.binding.recyclerview.getChildAt(0).performClick()
        // The row's tap starts a new activity rather than swapping pages, so that intent is taken
        // from the list activity and opened in a fresh controller.
        val clean = Phone.open(shadowOf(more.get()).nextStartedActivity)
        return Phone.page(clean) as AppCleanFragment
    }

    @Test
    fun chosenAppIsScannedCleanedAndEndsOnItsResult() {
        Phone.install("com.whatsapp", "WhatsApp")
        // The three files hold 2000, 3000 and 5000 bytes, so each line shows its own KB figure and
        // the total reads 10.0 KB, since 10000 / 1000 = 10.0.
        val cache = Phone.file("Android/data/com.whatsapp/cache/c.tmp", 2000)
        val image = Phone.file("WhatsApp/Media/WhatsApp Images/a.jpg", 3000)
        val video = Phone.file("WhatsApp/Media/WhatsApp Video/b.mp4", 5000)
        val page = openFromList()
        assertEquals("WhatsApp", page.binding.tvTitle.text.toString())
        // The total text serves as the sign that the scan is over before the per-type lines are
        // read.
        Phone.runUntil { page.binding.tvTotal.text.isNotEmpty() }
        assertEquals("Cache: 1 files, 2.0 KB", page.binding.tvCache.text.toString())
        assertEquals("Images: 1 files, 3.0 KB", page.binding.tvImages.text.toString())
        assertEquals("Videos: 1 files, 5.0 KB", page.binding.tvVideos.text.toString())
        assertEquals("Total: 10.0 KB", page.binding.tvTotal.text.toString())

        page.binding.tvClean.performClick()
        // Deletion is checked right after the tap, with no looper time run, so it happens within
        // the click itself.
        assertFalse(cache.exists() || image.exists() || video.exists())
        Phone.runUntil { Phone.pages.last() == "AppCleanResultFragment" }
        // The clean page is not replaced directly; FinishFragment comes between it and the result
        // page.
        assertEquals(listOf<Any>("AppCleanFragment", "FinishFragment", "AppCleanResultFragment"), Phone.pages)
    }

    @Test
    fun appWithNothingToCleanShowsZeroAndStillEndsOnItsResult() {
        Phone.install("com.example.notes", "Notes")
        val page = openFromList()
        Phone.runUntil { page.binding.tvTotal.text.isNotEmpty() }
        // Zero bytes is still formatted, in the byte unit with one decimal.
        assertEquals("Total: 0.0 B", page.binding.tvTotal.text.toString())
        page.binding.tvClean.performClick()
        Phone.runUntil { Phone.pages.last() == "AppCleanResultFragment" }
    }

    @Test
    fun eachPackageCountsItsOwnFolders() {
        Phone.file("Pictures/WeChat/w.jpg", 10)
        Phone.file("Pictures/WeChat/w.mp4", 20)
        Phone.file("Android/data/com.tencent.mm/MicroMsg/Download/d.pdf", 30)
        Phone.file("Android/data/com.tencent.mm/MicroMsg/Download/s.mp3", 40)
        Phone.file("Pictures/Twitter/t.png", 50)
        Phone.file("WhatsApp/Media/WhatsApp Images/v.mp4", 60)
        Phone.file("Android/data/com.google.android.youtube/cache/y.bin", 70)
        val icon = Phone.context.packageManager.defaultActivityIcon
        // Each call builds a fresh scanner, so counts from one package cannot carry into the next.
        fun scan(pkg: String) = CacheScanner().apply { scanAppCache(pkg, pkg, icon) }

        val weChat = scan("com.tencent.mm")
        // Both folders of this package count: two files under its Pictures folder and two under
        // its Android/data download folder, one of each type, so 10 + 20 + 30 + 40 = 100 bytes.
        assertEquals(listOf<Any>(1, 1, 1, 1), listOf(weChat.imageCount, weChat.videoCount, weChat.docCount, weChat.audioCount))
        assertEquals(100L, weChat.totalSize)
        val twitter = scan("com.twitter.android")
        // Only the image in this package's Pictures folder counts, giving a 50-byte total; the
        // other files belong to other packages.
        assertEquals(listOf<Any>(1, 0, 50L), listOf(twitter.imageCount, twitter.videoCount, twitter.totalSize))
        // WhatsApp takes videos from its video folder only, so a video among the images is not counted.
        val whatsApp = scan("com.whatsapp")
        assertEquals(listOf<Any>(0, 0, 0L), listOf(whatsApp.imageCount, whatsApp.videoCount, whatsApp.totalSize))
        val youTube = scan("com.google.android.youtube")
        // The single 70-byte cache file counts once as cache and is also the whole total.
        assertEquals(listOf<Any>(1, 70L, 70L), listOf(youTube.cacheCount, youTube.cacheSize, youTube.totalSize))
        val other = scan("com.example.notes")
        // A package with no known folders finds nothing and gets no cache path.
        assertEquals(listOf<Any>(0, 0, ""), listOf(other.imageCount, other.cacheCount, other.cachePath))
    }
}

/*
 * Direct tests of the app's shared helpers, run under Robolectric. CacheCleaner is checked for
 * clearing, sizing, large-file search, size formatting and random sizes. DecimalCalculator is
 * checked for exact arithmetic and ViewAnimator for its effects on a laid-out home button.
 * ProcessKiller and the order in which a Heap hands back TimedRunnables are checked too. Each file
 * test builds its own folder under shared storage with tree, which wipes that folder first, so
 * tests never see each other's files.
 */
package com.cyvotro

import android.app.ActivityManager
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import app.animation.CacheCleaner
import app.animation.DecimalCalculator
import app.animation.ProcessKiller
import app.animation.ViewAnimator
import app.heap.Heap
import app.scheduler.TimedRunnable
import com.cyvotro.tools.ui.home.HomeActivity
import filetype.FileType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    private val context get() = Phone.context

    /**
     * Each pair is a path under the tree and a size in bytes; parent folders are made as needed.
     */
    private fun tree(vararg files: Pair<String, Int>): File {
        val root = File(Phone.storage, "tree").apply { deleteRecursively() }
        files.forEach { (path, size) -> File(root, path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(size)) }
        return root
    }

    @Test
    fun clearAllEmptiesTheAppsFoldersAndTheGivenPathsOneLevelDeep() {
        File(context.cacheDir, "a").writeText("x")
        File(context.filesDir, "b").writeText("x")
        val extra = tree("d" to 1, "sub/e" to 1)
        // Clears the app's cache and files folders as well as the path given.
        CacheCleaner.clearAll(context, extra.path)
        assertEquals(0, context.cacheDir.list()!!.size)
        assertEquals(0, context.filesDir.list()!!.size)
        // A folder that is not empty stays, as clearing goes one level only.
        assertEquals(listOf("sub"), extra.list()!!.toList())
        // deletePath alone also goes one level deep: e was a file directly under sub, so sub ends
        // up empty.
        CacheCleaner.deletePath(File(extra, "sub").path)
        assertEquals(0, File(extra, "sub").list()!!.size)
    }

    @Test
    fun deleteFilePathEmptiesTheTreeAndRemovesTheFolderOnlyWhenAsked() {
        val root = tree("a/b/f" to 1, "g" to 1)
        // With false, the tree is emptied at every depth but the root folder stays; with true,
        // below, the root goes too.
        CacheCleaner.deleteFilePath(root.path, false)
        assertTrue(root.exists())
        assertEquals(0, root.list()!!.size)
        File(root, "h").writeText("x")
        CacheCleaner.deleteFilePath(root.path, true)
        assertFalse(root.exists())
    }

    @Test
    fun calculateSizeSumsTheTreeAndAPlainFileCountsZero() {
        val root = tree("a" to 100, "s/b" to 250)
        // 100 + 250 = 350 bytes across two levels, while a plain file is not a folder and counts
        // as 0.
        assertEquals(350.0, CacheCleaner.calculateSize(root), 0.0)
        assertEquals(0.0, CacheCleaner.calculateSize(File(root, "a")), 0.0)
    }

    @Test
    fun formatSizeStepsByAThousandThenBy1024() {
        // The first step divides by 1000 for KB and each later step by 1024. So 2,500,000 / 1000 /
        // 1024 gives 2.44 MB, 3e9 gives 2.86 GB and 2e12 gives 1.86 TB, rounded to two decimals,
        // while 500 stays in bytes.
        val shown = listOf(500.0, 2500.0, 2_500_000.0, 3e9, 2e12).map { CacheCleaner.formatSize(it) }
        assertEquals(listOf(500.0, 2.5, 2.44, 2.86, 1.86), shown.map { it["size"] })
        assertEquals(listOf("B", "KB", "MB", "GB", "TB"), shown.map { it["unit"] })
    }

    @Test
    fun findLargeFilesMatchesSuffixesInAnyCaseAtAnyDepth() {
        // Found files collect in largeFiles, so it is cleared first to start the search from an
        // empty list.
        CacheCleaner.largeFiles.clear()
        val root = tree("A.MP4" to 100, "x/y/z/b.pdf" to 100, "small.mp3" to 10, "other.bin" to 100)
        // With a 50-byte threshold, small.mp3 at 10 bytes is left out and other.bin matches no
        // suffix. A.MP4 and a PDF three folders down show that matching ignores case and depth.
        val found = CacheCleaner.findLargeFiles(root, 50)
        assertEquals(setOf("A.MP4" to FileType.VIDEO_TYPE, "b.pdf" to FileType.DOCUMENT_TYPE), found.map { it.name to it.type }.toSet())
    }

    @Test
    fun searchLargeFilesStopsAtItsLevelsAndKeepsOtherTypes() {
        CacheCleaner.largeFiles.clear()
        val root = tree(
            "a.mp4" to 100, "BIG.MP4" to 100, "notes.bin" to 100, "tiny.mp4" to 10,
            "1/b.zip" to 100, "1/2/c.pdf" to 100, "1/2/3/d.mp3" to 100
        )
        // This first search fills largeFiles. The deeper search below adds to the same list, so
        // its result holds these files too, while d.mp3 three folders down is never found.
        CacheCleaner.searchLargeFiles(context, root.path, size = 50)
        // Seven parts of a path are searched, one more is not.
        var deep = root
        // Adds p folders until the path splits into 7 parts, so e.mp4 sits at the deepest level
        // searched and s/f.mp4 one level below it.
        while (deep.absolutePath.split("/").size < 7) deep = File(deep, "p")
        File(deep, "s").mkdirs()
        File(deep, "e.mp4").writeBytes(ByteArray(100))
        File(deep, "s/f.mp4").writeBytes(ByteArray(100))
        val found = CacheCleaner.searchLargeFiles(context, deep.path, size = 50)
        // Here the suffix match is case-sensitive, so BIG.MP4 is OTHER_TYPE although
        // findLargeFiles calls A.MP4 a video; files of no known kind are kept as OTHER_TYPE.
        assertEquals(
            setOf(
                "a.mp4" to FileType.VIDEO_TYPE, "BIG.MP4" to FileType.OTHER_TYPE, "notes.bin" to FileType.OTHER_TYPE,
                "b.zip" to FileType.OTHER_TYPE, "c.pdf" to FileType.DOCUMENT_TYPE, "e.mp4" to FileType.VIDEO_TYPE
            ),
            found.map { it.name to it.type }.toSet()
        )
    }

    @Test
    fun randomSizeStaysInItsLevelsAndFailsOutOfRange() {
        // Levels 1 and 6 each stay within their own range. A first level above the second, or a
        // level of 7, throws IllegalArgumentException.
        repeat(50) { assertTrue(CacheCleaner.randomSize(1, 1) in 30_720_000L until 51_200_000L) }
        repeat(50) { assertTrue(CacheCleaner.randomSize(6, 6) in 716_800_000L until 2_097_152_000L) }
        assertThrows(IllegalArgumentException::class.java) { CacheCleaner.randomSize(3, 1) }
        assertThrows(IllegalArgumentException::class.java) { CacheCleaner.randomSize(7, 0) }
    }

    @Test
    fun decimalCalculatorIsExactAndRoundsHalfUp() {
        // 0.1 + 0.2 comes out exactly 0.3 here, whereas plain double addition gives a slightly
        // larger value.
        assertEquals(0.3, DecimalCalculator.add(0.1, 0.2), 0.0)
        assertEquals(0.1, DecimalCalculator.subtract(1.0, 0.9), 0.0)
        assertEquals(0.3, DecimalCalculator.multiply(0.1, 3.0), 0.0)
        // 2 / 3 rounds half up at 2 places to 0.67. A negative scale or a zero divisor throws.
        assertEquals(0.67, DecimalCalculator.divide(2.0, 3.0, 2), 0.0)
        assertThrows(IllegalArgumentException::class.java) { DecimalCalculator.divide(1.0, 3.0, -1) }
        assertThrows(ArithmeticException::class.java) { DecimalCalculator.divide(1.0, 0.0, 2) }
    }

    @Test
    fun viewAnimatorEffectsRunOnALaidOutView() {
        // The home activity is fully set up, so the button is attached and laid out before it is
        // animated.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val view: View = home.findViewById<ViewGroup>(R.id.home_buttons).getChildAt(0)
        ViewAnimator.pulseScale(view)
        // Each call replaces the view's current animation, so each check reads the newest effect.
        assertTrue(view.animation is ScaleAnimation && view.animation.repeatCount == 10)
        ViewAnimator.slideLoop(view)
        assertTrue(view.animation is TranslateAnimation && view.animation.duration == 1000L)
        ViewAnimator.spin(view)
        assertTrue(view.animation is RotateAnimation && view.animation.repeatMode == Animation.REVERSE)
        ViewAnimator.scaleAndSpin(view)
        assertEquals(2, (view.animation as AnimationSet).animations.size)
        ViewAnimator.fadeIn(view)
        assertTrue(view.animation is AlphaAnimation && view.animation.duration == 300L)
        ViewAnimator.scaleAndRotate(view, 0.5f, 1f, 10f, 1000)
        // The set's two parts take 1000 ms and 100 ms; the first matches the duration passed in.
        assertEquals(listOf(1000L, 100L), (view.animation as AnimationSet).animations.map { it.duration })
        // The scale seen on each frame while the wobble runs.
        val scales = mutableListOf<Float>()
        // The callback posts itself again to sample scaleX on up to 100 frames while the wobble
        // runs.
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                scales.add(view.scaleX)
                if (scales.size < 100) Choreographer.getInstance().postFrameCallback(this)
            }
        })
        // Over 1200 ms the 1000 ms wobble reaches its 1.2 peak and 0.8 low, then leaves the view
        // at scale 1 and rotation 0.
        ViewAnimator.wobble(view, 1.2f, 0.8f, 10f, 1000)
        Phone.run(1200)
        assertEquals(1.2f, scales.max(), 0.01f)
        assertEquals(0.8f, scales.min(), 0.01f)
        assertEquals(listOf(1f, 1f, 0f), listOf(view.scaleX, view.scaleY, view.rotation))
    }

    @Test
    fun processKillerStopsTheGivenPackagesBackgroundProcesses() {
        // No package is installed, yet the call still reaches killBackgroundProcesses with the
        // name given.
        ProcessKiller.killProcesses(context, "com.example.notes")
        val activityManager = context.getSystemService(ActivityManager::class.java)
        assertEquals("com.example.notes", shadowOf(activityManager).backgroundPackage)
    }

    @Test
    fun timedRunnablesLeaveTheHeapByTimeThenCount() {
        val ran = mutableListOf<String>()
        // TimedRunnable takes the runnable, count and time in that order; the helper takes time
        // first.
        fun task(name: String, time: Long, count: Long) = TimedRunnable({ ran.add(name) }, count, time)
        val heap = Heap<TimedRunnable>()
        // Expected order: c at time 1, then e at 4. b and a tie at time 5, and b's lower count of
        // 1 puts it first. d is removed before the drain and never runs.
        val tasks = listOf(task("a", 5, 2), task("b", 5, 1), task("c", 1, 9), task("d", 3, 0), task("e", 4, 0))
        tasks.forEach { heap.add(it) }
        // Adding sets each task's queue to the heap it joined, and removing clears it again.
        assertTrue(tasks.all { it.queue === heap })
        assertTrue(heap.remove(tasks[3]))
        // A second remove of the same task finds nothing and returns false.
        assertFalse(heap.remove(tasks[3]))
        assertNull(tasks[3].queue)
        // Drains the heap by taking and running its head until peek finds nothing.
        while (heap.peek() != null) heap.removeFirst()!!.run()
        assertEquals(listOf("c", "e", "b", "a"), ran)
    }
}

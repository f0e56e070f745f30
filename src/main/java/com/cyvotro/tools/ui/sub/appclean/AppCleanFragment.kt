/*
 * Takes a package name and app name from its arguments and runs CacheScanner for that package on
 * the IO dispatcher. Back on the main thread, it writes one row per kind of file plus a total. The
 * clean button is wired only once the scan is done, so a tap before then does nothing. clean
 * deletes the found paths and moves to FinishFragment with the summed size.
 */
package com.cyvotro.tools.ui.sub.appclean

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.animation.CacheCleaner
import app.animation.CacheScanner
import com.cyvotro.R
import com.cyvotro.databinding.FragmentAppCleanBinding
import com.cyvotro.tools.base.BaseFragment
import com.cyvotro.tools.ui.sub.finish.FinishFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Scans one app's cache and media, shows what was found, and cleans it.
class AppCleanFragment : BaseFragment<FragmentAppCleanBinding>() {

    companion object {
        @JvmStatic
        fun newInstance(packageName: String?, appName: String?) = AppCleanFragment().apply {
            arguments = Bundle().apply {
                putString("packageName", packageName)
                putString("appName", appName)
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentAppCleanBinding.inflate(inflater, container, false)

    override fun initView() {
        val packageName = arguments?.getString("packageName").orEmpty()
        val appName = arguments?.getString("appName").orEmpty()
        binding.back.setOnClickListener { activity?.finish() }
        binding.tvTitle.text = appName
        val pm = requireContext().packageManager
        // getApplicationIcon throws for a package that is not installed; the default activity icon
        // is used then.
        val icon = runCatching { pm.getApplicationIcon(packageName) }.getOrElse { pm.defaultActivityIcon }
        lifecycleScope.launch {
            // The scan runs on the IO dispatcher, and withContext returns to the main thread for
            // show. The coroutine belongs to the fragment's lifecycle and is cancelled with it.
            val scanner = withContext(Dispatchers.IO) {
                CacheScanner().apply { scanAppCache(packageName, appName, icon) }
            }
            show(scanner)
            binding.tvClean.setOnClickListener { clean(scanner) }
        }
    }

    // CacheScanner sets totalSize only for the packages it knows, so the page adds up the parts itself.
    private fun total(s: CacheScanner) = s.cacheSize + s.imageSize + s.videoSize + s.docSize + s.audioSize

    private fun row(label: Int, count: Int, bytes: Long): String {
        val size = CacheCleaner.formatSize(bytes.toDouble())
        // formatSize returns a map; its size and unit entries fill the row's format together with
        // the label text and the count.
        return getString(R.string.app_clean_row, getString(label), count, size["size"].toString(), size["unit"])
    }

    private fun show(s: CacheScanner) {
        binding.tvCache.text = row(R.string.app_clean_cache, s.cacheCount, s.cacheSize)
        binding.tvImages.text = row(R.string.app_clean_images, s.imageCount, s.imageSize)
        binding.tvVideos.text = row(R.string.app_clean_videos, s.videoCount, s.videoSize)
        binding.tvDocuments.text = row(R.string.app_clean_documents, s.docCount, s.docSize)
        binding.tvAudio.text = row(R.string.app_clean_audio, s.audioCount, s.audioSize)
        val size = CacheCleaner.formatSize(total(s).toDouble())
        binding.tvTotal.text = getString(R.string.app_clean_total, size["size"].toString(), size["unit"])
    }

    // Deletes what the scan found, then plays the clean with its size.
    private fun clean(s: CacheScanner) {
        if (s.cachePath.isNotEmpty()) {
            // The cache folder is skipped when the scanner left its path empty; the media files
            // are deleted either way.
            CacheCleaner.deleteFilePath(s.cachePath, false)
        }
        (s.images + s.videos + s.documents + s.audios).forEach { CacheCleaner.deleteFilePath(it.path, true) }
        // The size comes from the scan, not from what the deletes freed. The casts require
        // formatSize to put a String unit and a Double size in the map.
        val size = CacheCleaner.formatSize(total(s).toDouble())
        callbacks?.onFragmentChange(
            FinishFragment.newInstance("Key_app_clean", "param_to_run", size["unit"] as String, size["size"] as Double),
            false
        )
    }

    override fun observeViewModel() {
    }
}

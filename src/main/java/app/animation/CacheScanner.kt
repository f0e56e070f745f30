/*
 * Walks folders on external storage to total the size of one app's cache and, for a few fixed
 * package names, to collect image, video, document and audio files. scanAppCache is the entry
 * point. It stores the app's name, package and icon, measures the app's cache folder under
 * Android/data, then picks extra folders by package name and runs the matching recursive scan on
 * each. Each scan adds one CleanFileInfo per matching file to its list and raises that category's
 * count and byte total. These fields are only ever increased, and totalSize sums them once a
 * package branch finishes.
 */
package app.animation

import android.graphics.drawable.Drawable
import android.os.Environment
import com.cyvotro.tools.data.CleanFileInfo
import java.io.File
import java.util.regex.Pattern

class CacheScanner {
    var packageName=""
    var appName=""
    /**
     * Each pattern is used with find() on the bare file name. The trailing $ means only the final
     * extension counts, so "clip.mp4" matches but "clip.mp4.part" does not. No flags are given, so
     * matching is case-sensitive and "IMG.JPG" does not match.
     */
    val imagePattern = ".*\\.(jpeg|jpg|bmp|gif|png|webp|heic|heif)$"
    val videoPattern =  ".*\\.(mp4|3gp|webm|mkv)$"
    val filePattern = ".*\\.(txt|xls|xlsx|csv|xml|pdf|doc|docx)$"
    val audioPattern = ".*\\.(m4a|mp3|wav|amr|ogg|aac|flac|pcm|opus)$"

    //缓存
    lateinit var appIcon : Drawable
    var cacheCount = 0
    var cacheSize = 0L
    /**
     * Stays 0 unless the package matches one of the branches in scanAppCache, since only those
     * assign it.
     */
    var totalSize = 0L
    //缓存路径
    var cachePath = ""

    var imageCount =0
    var imageSize =0L
    var videoCount =0
    var videoSize =0L
    var docCount =0
    var docSize =0L
    var audioCount =0
    var audioSize =0L


    /**
     * Filled in walk order and never cleared, so scanning the same folder twice on one instance
     * records each file twice.
     */
    var images: ArrayList<CleanFileInfo> = ArrayList()
    var videos: ArrayList<CleanFileInfo> = ArrayList()
    var documents: ArrayList<CleanFileInfo> = ArrayList()
    var audios: ArrayList<CleanFileInfo> = ArrayList()

    //缓存文件
    fun measureCache(file: File){
        // Depth-first walk. listFiles returns null for an unreadable folder or on an I/O error,
        // and such folders are skipped without failing. Every non-directory entry counts; for
        // example, files of 100, 200 and 50 bytes give cacheCount 3 and cacheSize 350.
        if (file.isDirectory) { // directory
            val subFile = file.listFiles()
            if (subFile != null) {
                for (child in subFile){
                    measureCache(child)
                }
            }
        } else { // file
            cacheCount++
            cacheSize += file.length()
        }
    }



    //视频
    fun scanVideos(file: File, pattern: Pattern){
        if (file.isDirectory) { // directory
            val subFile = file.listFiles()
            if (subFile != null) {
                for (child in subFile){
                    scanVideos(child,pattern)
                }
            }
        } else { // file
            // Only names ending in a listed video extension are recorded; length() is read once
            // for the record and again for the running total.
            if (pattern.matcher(file.name).find() ) {
                videos.add(
                    CleanFileInfo(
                        name = file.name,
                        size = file.length(),
                        path = file.absolutePath,
                        lastModified = file.lastModified()
                    )
                )
                videoSize += file.length()
                videoCount++
            }

        }
    }

    //文档
    fun scanDocuments(file: File, pattern: Pattern){
        if (file.isDirectory) { // directory
            val subFile = file.listFiles()
            if (subFile != null) {
                for (child in subFile){
                    scanDocuments(child,pattern)
                }
            }
        } else { // file
            // The document pattern is applied to the file name only, so the folder a file sits in
            // has no effect.
            if (pattern.matcher(file.name).find() ) {
                documents.add(
                    CleanFileInfo(
                        name = file.name,
                        size = file.length(),
                        path = file.absolutePath,
                        lastModified = file.lastModified()
                    )
                )
                docSize += file.length()
                docCount++
            }
        }
    }


    //音频
    fun scanAudios(file: File, pattern: Pattern){
        if (file.isDirectory) { // directory
            val subFile = file.listFiles()
            if (subFile != null) {
                for (child in subFile){
                    scanAudios(child,pattern)
                }
            }
        } else { // file
            // Same walk as the other scans; matching files add to the audio list, count and byte
            // total.
            if (pattern.matcher(file.name).find() ) {
                audios.add(
                    CleanFileInfo(
                        name = file.name,
                        size = file.length(),
                        path = file.absolutePath,
                        lastModified = file.lastModified()
                    )
                )
                audioSize += file.length()
                audioCount++
            }
        }
    }

    //图片
    fun scanImages(file: File,pattern: Pattern){
        if (file.isDirectory) { // directory
            val subFile = file.listFiles()
            if (subFile != null) {
                for (child in subFile){
                    scanImages(child,pattern)
                }
            }
        } else { // file
            // Images are recorded with absolute paths, so the same file reached through two
            // scanned roots would appear twice.
            if (pattern.matcher(file.name).find() ) {
                images.add(
                    CleanFileInfo(
                        name = file.name,
                        size = file.length(),
                        path = file.absolutePath,
                        lastModified = file.lastModified()
                    )
                )
                imageSize += file.length()
                imageCount++
            }

        }
    }


    fun scanAppCache(packName: String, name: String, icon: Drawable){
        appIcon = icon
        appName = name
        packageName = packName
        // Builds the app's external cache path from the package name; the cache is measured only
        // if this path exists.
        val sPath: String = Environment.getExternalStorageDirectory().path + "/Android/data/$packName/cache"
        val sFile = File(sPath)
        if (sFile.exists()){
            cachePath = sPath
            measureCache(sFile)
        }

        // Extra media folders are scanned only for the package names checked below. Images and
        // videos are found in separate scans, so each of those folders is walked twice, once per
        // category.
        if (packageName=="com.tencent.mm"){
            val file1 = File(Environment.getExternalStorageDirectory().path + "/Pictures/WeChat")
            val file2 = File(Environment.getExternalStorageDirectory().path + "/Pictures/WeiXin")
            if (file1.exists()){
                val pattern = Pattern.compile(imagePattern)
                scanImages(file1,pattern)
                val videoPattern = Pattern.compile(videoPattern)
                scanVideos(file1,videoPattern)
            }
            if (file2.exists()){
                val pattern = Pattern.compile(imagePattern)
                scanImages(file2,pattern)
                val videoPattern = Pattern.compile(videoPattern)
                scanVideos(file2,videoPattern)
            }
            //files
            val file3 = File(Environment.getExternalStorageDirectory().path + "/Android/data/$packageName/MicroMsg/Download")
            if (file3.exists()){
                val pattern = Pattern.compile(filePattern)
                scanDocuments(file3,pattern)
                val audioPattern = Pattern.compile(audioPattern)
                scanAudios(file3,audioPattern)
            }
            //总大小
            totalSize = cacheSize + imageSize + videoSize + docSize +audioSize
        }
        else if(packageName == "com.google.android.youtube"){
            totalSize = cacheSize + imageSize + videoSize + docSize +audioSize
        }
        else if(packageName=="com.twitter.android"){
            val file1 = File(Environment.getExternalStorageDirectory().path + "/Pictures/Twitter")
            if (file1.exists()){
                val pattern = Pattern.compile(imagePattern)
                scanImages(file1,pattern)
                val videoPattern = Pattern.compile(videoPattern)
                scanVideos(file1,videoPattern)
            }
            // Example: cacheSize 350, two images totalling 1000 bytes and one 5000-byte video give
            // totalSize 6350.
            totalSize = cacheSize + imageSize + videoSize + docSize +audioSize
        }
        // This is a separate if rather than an else-if, but since the package names differ, at
        // most one branch runs.
        if (packageName=="com.whatsapp"){
            val file1 = File(Environment.getExternalStorageDirectory().path + "/WhatsApp/Media/WhatsApp Images")
            val file2 = File(Environment.getExternalStorageDirectory().path + "/WhatsApp/Media/WhatsApp Video")
            if (file1.exists()){
                val pattern = Pattern.compile(imagePattern)
                scanImages(file1,pattern)
            }
            if (file2.exists()){
                val videoPattern = Pattern.compile(videoPattern)
                scanVideos(file2,videoPattern)
            }
            // Documents and audio are not scanned for this package, so docSize and audioSize add
            // only what earlier calls on this instance left.
            totalSize = cacheSize + imageSize + videoSize + docSize +audioSize
        }

    }
}

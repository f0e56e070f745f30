/*
 * Deletes app-owned data (cache, external cache, databases, shared preferences, files directory
 * and caller-given paths), measures and formats directory sizes, and scans storage for files by
 * suffix. Most deletion goes through clearDirectory, which removes only a directory's direct
 * entries, while deleteFilePath walks the whole tree. Both large-file searches append to the
 * shared largeFiles list and return that same list, so results from repeated calls pile up unless
 * the list is cleared. calculateSize produces a byte count that formatSize turns into a size and
 * unit map. randomSize draws a random byte count between two tiered bounds.
 */
package app.animation

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.cyvotro.tools.data.LargeFile
import com.cyvotro.tools.data.TargetBean
import com.qihao.utilcode.util.LogUtils
import filetype.FileType
import java.io.File
import java.util.Locale
import java.util.concurrent.ThreadLocalRandom

object CacheCleaner {

    /**
     * A null, missing, unlistable or non-directory argument is ignored; the caller gets no result
     * saying what was deleted.
     */
    fun clearDirectory(directory: File?) {
        // 检查目录是否存在且是目录
        if (directory != null && directory.exists() && directory.isDirectory) {
            // listFiles returns null for an unreadable directory, and the ?. then skips the loop;
            // a failed delete is ignored.
            directory.listFiles()?.forEach { file ->
                // 逐个删除目录下的条目（不递归，非空子目录不会被删除）
                file.delete()
            }
        }
    }

    //清空缓存
    fun clearCacheDir(context: Context){
        clearDirectory(context.cacheDir)
    }

    //清空外部存储中的缓存
    fun clearExternalCache(context: Context) {
        // 检查外部存储是否可用
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // externalCacheDir can be null even when storage is mounted, and clearDirectory then
            // does nothing.
            clearDirectory(context.externalCacheDir)
        }
    }

    //清空所有的数据库
    fun clearDatabases(context: Context) {
        // The path is built from the package name, and only top-level entries go, so a non-empty
        // subdirectory in databases survives.
        val databaseDir = File("/data/data/${context.packageName}/databases")
        clearDirectory(databaseDir)
    }

    //删除指定的数据库文件
    fun deleteDatabase(context: Context, name: String?) {
        // The Boolean result of Context.deleteDatabase is discarded, so a database that does not
        // exist produces no error.
        context.deleteDatabase(name)
    }

    //清空所有的 SharedPreferences 文件
    fun clearSharedPrefs(context: Context) {
        val sharedPrefsDir = File("/data/data/${context.packageName}/shared_prefs")
        clearDirectory(sharedPrefsDir)
    }

    //清空file目录下的文件
    fun clearFilesDir(context: Context) {
        clearDirectory(context.filesDir)
    }

    //执行清理操作
    fun clearAll(context: Context, vararg filepath: String){
        // 清理缓存目录
        clearCacheDir(context)
        // 清理外部存储中的缓存
        clearExternalCache(context)
        // 清理数据库
        clearDatabases(context)
        // 清理SharedPreferences
        clearSharedPrefs(context)
        // 清理文件目录
        clearFilesDir(context)

        // Each extra path is cleared non-recursively through deletePath, and the directory itself
        // is kept.
        filepath.forEach {
            deletePath(it)
        }
    }

    //清理指定目录下的文件
    fun deletePath(path: String?) {
        // File(String) throws NullPointerException on null, so a null path fails here before
        // clearDirectory's own null check applies.
        val directory = File(path)
        clearDirectory(directory)
    }

    //递归删除指定路径下的文件，deleteThisPath为true时同时删除该路径本身（目录仅在为空时删除）
    fun deleteFilePath(filePath: String, deleteThisPath: Boolean) {
        // An empty path does nothing; children are always deleted with true, so the tree is
        // emptied bottom-up before each directory's own emptiness check.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                val file = File(filePath)
                if (file.isDirectory) {
                    val files = file.listFiles()
                    for (i in files.indices) {
                        deleteFilePath(files[i].absolutePath, true)
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory) {
                        file.delete()
                    } else {
                        // A directory is removed only if every child went, so one undeletable file
                        // keeps it and all its ancestors.
                        if (file.listFiles().isEmpty()) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Throws(Exception::class)
    fun calculateSize(file: File): Double {
        var size = 0.0
        try {
            // For a plain file or an unreadable directory listFiles gives null; the resulting
            // exception is caught and the total so far is returned, which is 0.0 for a plain file.
            val fileList = file.listFiles()
            for (i in fileList.indices) {
                val fileSize = if (fileList[i].isDirectory) {
                    calculateSize(fileList[i])
                } else {
                    fileList[i].length().toDouble()
                }
                // Subdirectory totals come from recursion, and every sum goes through
                // DecimalCalculator.add.
                size = DecimalCalculator.add(size, fileSize)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * Returns the key "size" (Double) and the key "unit" (String); for example, 2,500,000 bytes
     * gives kb 2500, mb about 2.44 and gb below 1, so the result is about 2.44 with unit MB.
     */
    fun formatSize(size: Double): Map<String, Any> {
        val resultMap = mutableMapOf<String, Any>()

        // 1KB = 1000 B
        val kb: Double = DecimalCalculator.divide(size, 1000.0, 2)
        // Below 1000 bytes the raw byte count is returned with unit B.
        if (kb < 1) {
            resultMap["size"] = size
            resultMap["unit"] = "B"
            return resultMap
        }

        // 1MB = 1024 KB
        val mb: Double = DecimalCalculator.divide(kb, 1024.0, 2)
        if (mb < 1) {
            resultMap["size"] = kb
            resultMap["unit"] = "KB"
            return resultMap
        }

        // 1GB = 1024 MB
        val gb: Double = DecimalCalculator.divide(mb, 1024.0, 2)
        if (gb < 1) {
            resultMap["size"] = mb
            resultMap["unit"] = "MB"
            return resultMap
        }

        // 1TB = 1024 GB
        val tb: Double = DecimalCalculator.divide(gb, 1024.0, 2)
        if (tb < 1) {
            resultMap["size"] = gb
            resultMap["unit"] = "GB"
            return resultMap
        }

        // Any size of 1 TB or more stays in TB, because there is no larger unit.
        resultMap["size"] = tb
        resultMap["unit"] = "TB"
        return resultMap
    }

    fun findLargeFiles(path: File, inputSize: Long = 0): List<LargeFile> {
        // 列出目录内容，为空则直接返回
            val filterFiles = path.listFiles()
            // An empty or unreadable directory, or a plain file, returns the shared list
            // unchanged.
            if(filterFiles == null || filterFiles.isEmpty()){
                return largeFiles
            }
        // Suffix matching ignores case, and directories are tested too, so a folder whose name
        // ends in .zip is listed with its length(); each matching suffix adds its own entry.
        for (f in filterFiles) {
            //判断是否包含指定的类型和文件大小
            targetTypes.forEach { bean: TargetBean ->
                if(f.name.uppercase(Locale.getDefault()).endsWith(bean.endWith.uppercase(Locale.getDefault())) && f.length() >= inputSize) {
                    LogUtils.i(f.name + " = f.length()=" + f.length() + ", size=" + inputSize)
                    largeFiles.add(LargeFile(f.name, f.absolutePath, f.length().toDouble(), bean.type))
                }
            }
            //递归查找
            if (f.isDirectory){
                // Recursion has no depth limit, and its return value is ignored because it appends
                // to the same shared list.
                findLargeFiles(f, inputSize)
            }
        }
        return largeFiles
    }

    // 实现搜索大文件的方法
    fun searchLargeFiles(context: Context, path: String, filterPath: String="", size: Long=0, frequency: Int = 0): MutableList<LargeFile> {
        val directory = File(path)
        // For example, "/storage/emulated/0" splits into four parts because of the leading empty
        // segment, and paths with more than seven parts are skipped.
        val tempPath = directory.absolutePath.split("/")
        // 如果目录不存在，则直接返回当前列表
        if (!directory.exists()) {
            return largeFiles
        }

        LogUtils.d("listSplit.size=${tempPath.size}, Path=${directory.absolutePath}")
        //如果层级大于7
        if (tempPath.size > 7) return largeFiles

        // frequency counts the levels below the first call, so directories are listed only at
        // frequency 0, 1 and 2, and a directory reached at 3 returns without being read.
        if (!directory.isDirectory || frequency > 2) {
            // 如果不是目录，则检查是否需要添加文件到列表中
            if (!directory.isDirectory) {
                targetTypes.forEach {
                    // Here the suffix match is case-sensitive and has no OTHER_TYPE fallback,
                    // unlike the listing branch below.
                    if (directory.name.endsWith(it.endWith) && directory.length() >= size)
                        largeFiles.add(LargeFile(directory.name, directory.absolutePath, directory.length().toDouble(), it.type))
                }
            }
            return largeFiles
        }else{
            val listFiles = mutableListOf<File>()
            try {
                // For an unreadable directory listFiles gives null, and addAll then throws; the
                // exception is caught and the list is returned unchanged.
                listFiles.addAll(directory.listFiles())
            }catch (e: Exception){
                return largeFiles
            }
            if(listFiles.isNotEmpty()){
                listFiles.forEach {
                    if(it.isDirectory) {
                        searchLargeFiles(context, it.path, filterPath, size, frequency + 1)
                    }else{
                        var addMark = false
                        for (element in targetTypes.indices) {
                            if(it.name.endsWith(targetTypes[element].endWith) && it.length() >= size){
                                largeFiles.add(LargeFile(it.name, it.absolutePath, it.length().toDouble(), targetTypes[element].type))
                                addMark = true
                            }
                        }
                        // A file with no matching suffix is still added as OTHER_TYPE when it
                        // reaches size, so with the default size of 0 every listed file is
                        // recorded.
                        if(!addMark && it.length() >= size){
                            largeFiles.add(LargeFile(it.name, it.absolutePath, it.length().toDouble(), FileType.OTHER_TYPE))
                        }
                    }
                }
            }
        }

        return largeFiles
    }
    
    //搜索大文件
    val largeFiles = mutableListOf<LargeFile>()
    /**
     * Maps a name suffix to a category; archives map to OTHER_TYPE, the same category as the
     * unmatched-file fallback.
     */
    val targetTypes = mutableListOf(
        //应用程序包
        TargetBean(".apk", FileType.OTHER_TYPE),
        TargetBean(".zip", FileType.OTHER_TYPE),
        TargetBean(".rar", FileType.OTHER_TYPE),
        TargetBean(".tar.gz", FileType.OTHER_TYPE),
        //音频
        TargetBean(".mp3", FileType.AUDIO_TYPE),
        TargetBean(".m4a", FileType.AUDIO_TYPE),
        //视频
        TargetBean(".m4v", FileType.VIDEO_TYPE),
        TargetBean(".mp4", FileType.VIDEO_TYPE),
        TargetBean(".f4v", FileType.VIDEO_TYPE),
        TargetBean(".avi", FileType.VIDEO_TYPE),
        TargetBean(".mkv", FileType.VIDEO_TYPE),
        TargetBean(".vob", FileType.VIDEO_TYPE),
        TargetBean(".flv", FileType.VIDEO_TYPE),
        TargetBean(".3gp", FileType.VIDEO_TYPE),
        TargetBean(".mpg", FileType.VIDEO_TYPE),
        TargetBean(".mpeg", FileType.VIDEO_TYPE),
        TargetBean(".rmvb", FileType.VIDEO_TYPE),
        TargetBean(".rm", FileType.VIDEO_TYPE),
        TargetBean(".wmv", FileType.VIDEO_TYPE),
        TargetBean(".asx", FileType.VIDEO_TYPE),
        TargetBean(".asf", FileType.VIDEO_TYPE),
        TargetBean(".mov", FileType.VIDEO_TYPE),
        //图片
        TargetBean(".png", FileType.IMAGE_TYPE),
        TargetBean(".jpg", FileType.IMAGE_TYPE),
        TargetBean(".jpeg", FileType.IMAGE_TYPE),
        TargetBean(".gif", FileType.IMAGE_TYPE),
        //文档
        TargetBean(".pdf", FileType.DOCUMENT_TYPE),
        TargetBean(".docx", FileType.DOCUMENT_TYPE),
        TargetBean(".doc", FileType.DOCUMENT_TYPE),
        TargetBean(".pptx", FileType.DOCUMENT_TYPE),
        TargetBean(".xlsx", FileType.DOCUMENT_TYPE),
        TargetBean(".txt", FileType.DOCUMENT_TYPE),
        TargetBean(".xml", FileType.DOCUMENT_TYPE),
        TargetBean(".sgl", FileType.DOCUMENT_TYPE),
        TargetBean(".dmg", FileType.DOCUMENT_TYPE),
    )

    // level大小
    fun randomSize(level: Int, max: Int): Long {
        // Units are 1024 * 1000 bytes, so level 3 starts at 102,400,000.
        val startNum = when(level) {
            1 -> 30 * 1024 * 1000L
            2 -> 50 * 1024 * 1000L
            3 -> 100 * 1024 * 1000L
            4 -> 200 * 1024 * 1000L
            5 -> 500 * 1024 * 1000L
            6 -> 700 * 1024 * 1000L
            else -> 0L  // 如果等级不在1-6之间，默认为0
        }

        val endNum = when(max) {
            1 -> 50 * 1024 * 1000L
            2 -> 100 * 1024 * 1000L
            3 -> 200 * 1024 * 1000L
            4 -> 500 * 1024 * 1000L
            5 -> 700 * 1024 * 1000L
            6 -> 2048 * 1024 * 1000L
            else -> 0L  // 如果等级不在1-6之间，默认为0
        }
        val random = ThreadLocalRandom.current()
        // nextLong excludes endNum and throws IllegalArgumentException unless startNum < endNum;
        // for example level 4 with max 2 (204,800,000 against 102,400,000) throws.
        return random.nextLong(startNum, endNum)}
}

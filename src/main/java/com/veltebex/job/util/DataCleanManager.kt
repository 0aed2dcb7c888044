/*
 * Measures and empties the app's internal and external cache directories; both public methods go
 * through cacheDirs, so they cover the same set.
 */
package com.veltebex.job.util

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * 缓存: 内部和外部 cache 目录
 */
object DataCleanManager {

    fun getTotalCacheSize(context: Context): String {
        return formatSize(cacheDirs(context).sumOf { sizeOf(it) })
    }

    fun clearAllCache(context: Context) {
        // Only the contents are deleted, so the cache directories themselves remain; a null from
        // listFiles skips that directory.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> {
        // externalCacheDir can be null, e.g. when external storage is unavailable, and
        // listOfNotNull drops it.
        return listOfNotNull(context.cacheDir, context.externalCacheDir)
    }

    private fun sizeOf(file: File): Long {
        return file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }

    /**
     * e.g. 0 gives "0B", 1536 gives "1.50KB"
     */
    private fun formatSize(size: Long): String {
        if (size < 1024) return "${size}B"
        val units = arrayOf("KB", "MB", "GB")
        var value = size / 1024.0
        var i = 0
        // Stops at GB, so 2 TB shows as "2048.00GB".
        while (value >= 1024 && i < units.size - 1) {
            value /= 1024
            i++
        }
        return String.format(Locale.US, "%.2f%s", value, units[i])
    }
}

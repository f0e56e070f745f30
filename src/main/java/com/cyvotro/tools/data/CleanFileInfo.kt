/*
 * Holds one file's name, size, path and last-modified time as a value.
 */
package com.cyvotro.tools.data

data class CleanFileInfo(val name: String, val size: Long, val path: String, val lastModified: Long)

package com.cyvotro.tools.data

import filetype.FileType

data class LargeFile(val name: String, val path: String, val size: Double, val type: FileType) {
    // Whether the large-file page has this file checked for deletion.
    var checked = false
}

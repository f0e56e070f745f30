package com.cyvotro.tools.data

import filetype.FileType

// A file-name suffix that searches look for, and the type it stands for.
data class TargetBean(val endWith: String, val type: FileType)

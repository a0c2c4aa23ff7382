package com.raltadex.distribution.config

/**
 * 当前进度/文件总大小
 */
data class DownloadProgress(
        val total: Long,
        val progress: Long
) : DownloadResult()

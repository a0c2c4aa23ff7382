package com.raltadex.distribution.config

/**
 *下载失败
 */
data class DownloadFailure
(
        val code: Int,
        val message: String
) :
        DownloadResult()

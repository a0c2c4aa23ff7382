/*
 * Download result that holds the downloaded File once a download succeeds.
 */
package com.raltadex.distribution.config

import java.io.File

data class DownloadSuccess(
        val file: File
) : DownloadResult()

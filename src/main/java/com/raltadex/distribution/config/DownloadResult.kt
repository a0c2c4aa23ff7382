/*
 * Sealed base for download states such as progress, success or failure.
 */
package com.raltadex.distribution.config

sealed class DownloadResult

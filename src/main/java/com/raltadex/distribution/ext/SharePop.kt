/*
 * Shared sharing behaviour for popups: share turns the popup's screenView into a JPEG named after
 * fileName and hands its path to shareListener. Implementers supply the context, captured view,
 * file name and readiness check, and render the user info and QR code.
 */
package com.raltadex.distribution.ext

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.bear.screenshot.ScreenShotTools
import com.bear.screenshot.model.ScreenBitmap
import com.bear.screenshot.model.i.IScreenShotCallBack
import com.raltadex.distribution.page.user.UserInfoModel

import java.io.File

interface SharePop {

    var shareListener: ShareListener?

    fun getContext(): Context

    val fileName: String

    fun screenView(): View

    fun checkedShare(): Boolean

    fun share(platform: String) {

        if (checkedShare()) {
            val filePath = Share.getShareFilePath() + fileName + ".jpg"
            val file = File(filePath)
            // A file left by an earlier capture is reused without taking a new screenshot.
            if (file.exists()) {
                shareListener?.onShare(getContext(), platform, file.path)
            } else {

                ScreenShotTools.getInstance().takeCapture(getContext(), fileName, screenView(), object : IScreenShotCallBack {
                    override fun onResult(screenBitmap: ScreenBitmap?) {
                        // A null result skips the listener, so a failed capture shares nothing.
                        screenBitmap?.let {
                            shareListener?.onShare(getContext(), platform, filePath)
                        }
                    }
                })
            }
        }
    }

    fun renderUserInfo(userInfo: UserInfoModel)

    fun renderQRCode(qrCode: Bitmap)
}

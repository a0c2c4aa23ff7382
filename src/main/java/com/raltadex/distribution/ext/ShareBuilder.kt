/*
 * Base for share popups: a subclass supplies the popup window and build, callers set qrCode or
 * userInfo and a ShareListener, and show and dismiss forward to that popup.
 */
package com.raltadex.distribution.ext

import android.graphics.Bitmap
import com.raltadex.distribution.App
import com.raltadex.distribution.page.user.UserInfoModel
import razerdp.basepopup.BasePopupWindow

abstract class ShareBuilder() {

    var qrCode: Bitmap? = null

    /**
     * Read from App.app once, when the builder is constructed.
     */
    var userInfo: UserInfoModel? = App.app.userInfo

    abstract fun setShareListener(shareListener: ShareListener)

    abstract fun build(): ShareBuilder

    fun dismiss() {
        basePopupWindow?.dismiss()
    }

    fun show() {
        basePopupWindow?.showPopupWindow()
    }

    abstract val basePopupWindow: BasePopupWindow
}

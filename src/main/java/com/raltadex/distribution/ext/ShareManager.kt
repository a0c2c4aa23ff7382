/*
 * Builds the bottom share popups and wires them to ShareSDK's OnekeyShare. buildShare gives a
 * builder a ShareListener, then calls build() so the builder can fill its popup from the
 * properties set on it. Those properties must be set before buildShare is called. When the
 * listener's onShare runs, it sends the image at the given file path to the named platform as an
 * image share titled with the app name. Whether that share completes, is cancelled or fails, the
 * popup is dismissed on the UI thread.
 */
package com.raltadex.distribution.ext

import android.content.Context
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.page.productdetail.ShareProductModel

class ShareManager private constructor() {

    companion object {
        /**
         * `by lazy` defaults to synchronized initialization, so only one ShareManager is ever
         * created.
         */
        val instance by lazy { ShareManager() }
    }

    /**
     * 创建share
     */
    fun buildShare(share: ShareBuilder): ShareBuilder {
        // The builders' setShareListener reads the lazy basePopupWindow, so this call creates the
        // popup before build() renders into it.
        share.setShareListener(object : ShareListener {
            override fun onShare(context: Context, platform: String, filePath: String) {
                var oneKeyShare = OnekeyShare()
                oneKeyShare.setPlatform(platform)
                //关闭sso授权
                oneKeyShare.disableSSOWhenAuthorize()
                oneKeyShare.setShareContentCustomizeCallback(object :
                    ShareContentCustomizeCallback {
                    override fun onShare(platform: Platform?, paramsToShare: Platform.ShareParams?) {
                        paramsToShare!!.apply {
                            this.title = App.app.getString(R.string.app_name)
                            this.imagePath = filePath
                            this.shareType = Platform.SHARE_IMAGE
                        }
                    }
                })

                // All three outcomes dismiss the popup, so it never stays open after the share
                // sheet returns.
                oneKeyShare.callback = object : PlatformActionListener {
                    override fun onComplete(
                        platform: Platform?,
                        action: Int,
                        data: HashMap<String, Any>?
                    ) {
                        shareBuilderDismiss(share)
                    }

                    override fun onCancel(platform: Platform?, action: Int) {
                        shareBuilderDismiss(share)
                    }

                    override fun onError(platform: Platform?, action: Int, error: Throwable?) {
                        shareBuilderDismiss(share)
                    }
                }
                oneKeyShare.show(context)
            }
        })
        return share.build()
    }

    private fun shareBuilderDismiss(share: ShareBuilder) {
        val context = share.basePopupWindow.context
        // Dismissal goes through runOnUiThread because ShareSDK callbacks may arrive off the main
        // thread. If the popup's context is not a BaseActivity, the popup is not dismissed here.
        if (context is BaseActivity) {
            context.runOnUiThread {
                share.dismiss()
            }
        }
    }

    /**
     * 平台分享Builder
     */
    class PlatformShareBuilder(context: Context) : ShareBuilder() {

        var userType: Int = 0

        var inviteCode: String? = null

        override val basePopupWindow: SharePlatformPop by lazy {
            SharePlatformPop(context)
        }

        override fun build(): ShareBuilder {
            // Reading the lazy property creates the popup even when build() is called without
            // buildShare.
            basePopupWindow
            qrCode?.let {
                basePopupWindow.renderQRCode(it)
            }

            userInfo?.let {
                basePopupWindow.renderUserInfo(it)
            }

            // A null or empty invite code skips showInviteCode entirely, leaving the invite row as
            // the layout defines it.
            if (!inviteCode.isNullOrEmpty()) {
                basePopupWindow.showInviteCode(inviteCode!!)
            }
            // renderType always runs. Because userType defaults to 0 (NORMAL_TYPE), the popup
            // shows the normal background unless the caller sets userType to 1.
            basePopupWindow.renderType(userType)
            return this
        }

        override fun setShareListener(shareListener: ShareListener) {
            basePopupWindow.shareListener = shareListener
        }

    }


    class ProductShareBuilder(context: Context) : ShareBuilder() {
        var product: ShareProductModel? = null

        var showEarn = false

        var inviteCode: String? = null


        override val basePopupWindow: SharePlatformProductPop by lazy {
            SharePlatformProductPop(context)
        }

        override fun build(): ShareBuilder {
            basePopupWindow.apply {
                userInfo?.let { basePopupWindow.renderUserInfo(it) }
                qrCode?.let { basePopupWindow.renderQRCode(it) }
                // Unlike PlatformShareBuilder, an empty string still reaches showInviteCode here.
                inviteCode?.let { basePopupWindow.showInviteCode(it) }
                product?.let { basePopupWindow.renderProduct(it) }
                // The earn state is always applied, so the default false hides it unless showEarn
                // is set.
                basePopupWindow.showEarn(showEarn)
            }
            return this
        }

        override fun setShareListener(shareListener: ShareListener) {
            basePopupWindow.shareListener = shareListener
        }
    }

}

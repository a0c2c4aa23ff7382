/*
 * Bottom-anchored popup that shows a product share card (name, price, earning, image, user avatar
 * and nickname, QR code, invite code) and shares it to WeChat friends or Moments. Callers fill it
 * through renderProduct, renderUserInfo, renderQRCode and the show methods, all of which write
 * into the view created by onCreateContentView. Sharing goes through SharePop.share, which only
 * proceeds once both product and userInfo are set, and captures the rl_background layout as the
 * shared image.
 */
package com.raltadex.distribution.ext

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.productdetail.ShareProductModel
import com.raltadex.distribution.page.user.UserInfoModel

import java.math.BigDecimal

import razerdp.basepopup.BasePopupWindow

class SharePlatformProductPop(context: Context) : BasePopupWindow(context), SharePop {

    override var shareListener: ShareListener? = null

    private lateinit var userInfo: UserInfoModel

    private lateinit var product: ShareProductModel

    private lateinit var view: View

    /**
     * Hash of userId, product id and userType joined by dashes, so the same user sharing the same
     * product reuses one cached image name; it reads both lateinit fields, so it may only be read
     * after checkedShare returns true.
     */
    override val fileName: String
        get() = "${this.userInfo.userId}-${this.product.id}-${this.userInfo.userType}".hashCode().toString()

    /**
     * This layout is the region SharePop.share screenshots.
     */
    override fun screenView(): RelativeLayout {
        return view.findViewById(R.id.rl_background)
    }

    override fun checkedShare(): Boolean {
        // Gates SharePop.share: until both renderProduct and renderUserInfo have run, taps on the
        // platform buttons do nothing.
        return this::userInfo.isInitialized && this::product.isInitialized
    }

    /**
     * Assigns view, which every render and show method reads, so those must only be called after
     * the content view exists or the lateinit access throws.
     */
    override fun onCreateContentView(): View {
        view = createPopupById(R.layout.pop_share_platform_product)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // Wechat.NAME and WechatMoments.NAME are the ShareSDK platform names passed through to
        // ShareListener.onShare.
        view.findViewById<LinearLayout>(R.id.ll_wechat_friends).setOnClickListener { share(Wechat.NAME) }
        view.findViewById<LinearLayout>(R.id.ll_wechat_friends_group).setOnClickListener { share(WechatMoments.NAME) }

        setPopupGravity(Gravity.BOTTOM)

        return view
    }

    /**
     * Stores the product for fileName and checkedShare, then fills the name, price, earning and
     * image.
     */
    fun renderProduct(product: ShareProductModel) {

        this.product = product

        view.findViewById<TextView>(R.id.tv_product_name).text = product.name

        // Amounts are in hundredths: price 1999 becomes 19.99 and is shown as "19.99", while 2000
        // becomes 20.0, matches its integer part 20 and is shown as "20".
        view.findViewById<TextView>(R.id.tv_price).text = App.app.getString(R.string.format_price)
                .format(product.price.let { price ->
                    val intPrice = BigDecimal(price).divide(BigDecimal(100.0)).toDouble().toInt()
                    val doublePrice = BigDecimal(price).divide(BigDecimal(100.0)).toDouble()
                    val bigDecimal = BigDecimal(doublePrice.toString())
                    bigDecimal.setScale(2)
                    // whole amounts are shown without decimals
                    if (doublePrice == intPrice.toDouble()) intPrice.toBigDecimal().toString() else bigDecimal.toString()
                })

        // Same hundredths conversion and whole-number rule as the price, applied to earn.
        view.findViewById<TextView>(R.id.tv_earning).text = App.app.getString(R.string.format_price)
                .format(product.earn.let { earn ->
                    val intPrice = BigDecimal(earn).divide(BigDecimal(100.0)).toDouble().toInt()
                    val doublePrice = BigDecimal(earn).divide(BigDecimal(100.0)).toDouble()
                    val bigDecimal = BigDecimal(doublePrice.toString())
                    bigDecimal.setScale(2)
                    if (doublePrice == intPrice.toDouble()) intPrice.toBigDecimal().toString() else bigDecimal.toString()
                })

        GlideApp.with(getContext())
                .load(product.img)
                .into(view.findViewById(R.id.img_product))
    }

    fun showEarn(showEarn: Boolean) {
        view.findViewById<LinearLayout>(R.id.ll_earn).visibility = viewVisible(showEarn)
    }

    /**
     * Stores the user for fileName and checkedShare, then fills the nickname, round avatar and
     * description.
     */
    override fun renderUserInfo(userInfo: UserInfoModel) {

        this.userInfo = userInfo

        view.findViewById<TextView>(R.id.tv_user_name).text = App.app.getString(R.string.poster_nick_name)
                .format(userInfo.nickName)

        GlideApp.with(getContext())
                .load(userInfo.headImage)
                .circleCrop()
                .into(view.findViewById(R.id.img_user))

        // userType 1 gets share_normal_desc filled with the app name; any other type gets
        // platform_share_tips.
        view.findViewById<TextView>(R.id.tv_share_desc).text = if (userInfo.userType == 1) {
            App.app.getString(R.string.share_normal_desc).format(App.app.getString(R.string.app_name))
        } else {
            App.app.getString(R.string.platform_share_tips)
        }
    }

    override fun renderQRCode(bitmap: Bitmap) {
        view.findViewById<ImageView>(R.id.img_qr_code).setImageBitmap(bitmap)
    }

    fun showInviteCode(inviteCode: String) {
        // INVISIBLE rather than GONE keeps the invite row's space, so an empty code does not shift
        // the rest of the card.
        view.findViewById<LinearLayout>(R.id.ll_invite).visibility = if (inviteCode.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        view.findViewById<TextView>(R.id.tv_invite_code).text = inviteCode
    }
}

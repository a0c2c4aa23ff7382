/*
 * Connects the H5 pages bundled in the app's assets to native screens through a JsBridge WebView.
 * registryFunc binds each JavaScript handler name to one of the bridge functions below, and
 * unregisterFunc removes those same names, so the two lists must be kept in step. Each bridge
 * function takes the string payload sent from JavaScript and reads it as an id, a number or JSON.
 * It then starts an activity, shows a dialog or share sheet, or posts an RxBus event, and most
 * then answer with fn.onCallBack(null). The share and congratulation modals need a BaseActivity
 * receiver so they can launch coroutines that build a QR code before the sheet is shown.
 */
package com.raltadex.distribution.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.partner.PartnerApplyActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productdetail.ShareProductModel
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.page.user.InviteType
import com.raltadex.distribution.page.user.UserInfoModel
import com.raltadex.distribution.page.web.WebActivity
import com.raltadex.distribution.widget.AppWebView
import com.github.lzyzsd.jsbridge.CallBackFunction

import org.json.JSONObject

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

inline fun withHostname(url: () -> String): String =
    "file:///android_asset/h5/index.html#${url.invoke()}"

/**
 * 注册 js function
 */
fun Context.registryFunc(bridgeWebView: AppWebView, after: (AppWebView) -> Unit = {}) {
    // DOM storage is enabled before any handler exists, so pages that keep state in localStorage
    // work from their first call.
    bridgeWebView.settings.domStorageEnabled = true
    // Each name here is the exact string the page passes to callHandler, and a typo on either side
    // leaves that call unanswered.
    bridgeWebView.registerHandler("toast") { data, fn -> bridgeToast(data, fn) }
    // -- 以下是页面跳转 --
    bridgeWebView.registerHandler("gotoCardRelative") { cardId, fn ->
        bridgeGotoCardRelative(
            cardId,
            fn
        )
    }
    bridgeWebView.registerHandler("gotoCategoryList") { data, fn ->
        bridgeGotoCategoryList(
            data,
            fn
        )
    }
    bridgeWebView.registerHandler("gotoCommodityDetail") { commodityId, fn ->
        bridgeGotoCommodityDetail(
            commodityId,
            fn
        )
    }
    bridgeWebView.registerHandler("gotoApplyPartner") { data, fn ->
        bridgeGotoApplyPartner(
            data,
            fn
        )
    }
    bridgeWebView.registerHandler("gotoWebView") { data, fn -> bridgeGotoWebView(data, fn) }
    // -- 以下是 Modal --
    // 恭喜弹窗
    bridgeWebView.registerHandler("modalCongratulate") { data, fn ->
        bridgeModalCongratulate(
            data,
            fn
        )
    }
    // 平台分享
    bridgeWebView.registerHandler("modalPlatformShare") { type, fn ->
        bridgeModalPlatformShare(
            type,
            fn
        )
    }
    bridgeWebView.registerHandler("modalCommodityShare") { id, fn ->
        bridgeModalGoodsShare(
            id,
            fn
        )
    }
    // ---以下是工具方法---
    // 复制
    bridgeWebView.registerHandler("copyString") { str, fn ->
        bridgeCopyString(
            str,
            fn
        )
    }
    // 退出登录
    bridgeWebView.registerHandler("logout") { str, fn ->
        bridgeLogout(
            str,
            fn
        )
    }
    bridgeWebView.registerHandler("freezeUser") { str, fn ->
        bridgeFreezeUser(
            str,
            fn
        )
    }
    // The caller's hook runs only after every handler is bound, and it receives the same view, so
    // it can add screen-specific handlers or load a URL.
    after(bridgeWebView)
}

fun Context.unregisterFunc(
    bridgeWebView: AppWebView,
    after: (AppWebView) -> Unit = {}
) {
    bridgeWebView.settings.domStorageEnabled = true
    // Clears the back stack, so after teardown the view can no longer navigate back to an H5 page.
    bridgeWebView.clearHistory()
    bridgeWebView.unregisterHandler("toast")
    // -- 以下是页面跳转 --
    bridgeWebView.unregisterHandler("gotoCardRelative")
    bridgeWebView.unregisterHandler("gotoCategoryList")
    bridgeWebView.unregisterHandler("gotoCommodityDetail")
    bridgeWebView.unregisterHandler("gotoApplyPartner")
    bridgeWebView.unregisterHandler("gotoWebView")
    // -- 以下是 Modal --
    // 恭喜弹窗
    bridgeWebView.unregisterHandler("modalCongratulate")
    // 平台分享
    bridgeWebView.unregisterHandler("modalPlatformShare")
    bridgeWebView.unregisterHandler("modalCommodityShare")
    // ---以下是工具方法---
    // 复制
    bridgeWebView.unregisterHandler("copyString")
    // 退出登陆
    bridgeWebView.unregisterHandler("logout")

    // The after parameter is accepted for symmetry with registryFunc but is not invoked here.
    bridgeWebView.unregisterHandler("freezeUser")
}

fun bridgeToast(data: String?, fn: CallBackFunction) {
    // A null or empty message shows no toast, but the page is still answered below.
    data?.takeIf { it.isNotEmpty() }?.also { msg ->
        App.app.showToast(msg)
    }
    fn.onCallBack(null)
}

/**
 * 跳转会员卡相关
 */
fun Context.bridgeGotoCardRelative(cardId: String?, fn: CallBackFunction) {
    // An empty id returns before the callback, so the page gets no reply. A non-numeric id makes
    // toLong throw.
    if (cardId.isNullOrEmpty()) return
    ProductListActivity.startActivity(this, 2, id = cardId.toLong())
    fn.onCallBack(null)
}

/**
 * 分类下产品列表
 * @param categoryId? 分类 ID
 */
fun Context.bridgeGotoCategoryList(categoryId: String?, fn: CallBackFunction) {
    if (categoryId.isNullOrEmpty()) return
    // Uses the same list screen as the card path, told apart only by the mode argument (4 here, 2
    // for cards), with the category id parsed as a Long.
    ProductListActivity.startActivity(this, 4, id = categoryId.toLong())
    fn.onCallBack(null)
}

/**
 * 跳转到单品页 详情
 */
fun Context.bridgeGotoCommodityDetail(goodsId: String?, fn: CallBackFunction) {
    // The id must be numeric text such as "1024", because it is converted with toLong before the
    // detail screen opens.
    if (goodsId.isNullOrEmpty()) return
    ProductDetailActivity.gotoActivity(goodsId.toLong(), this)
    fn.onCallBack(null)
}

/**
 * 跳转到申请页
 */
fun Context.bridgeGotoApplyPartner(useless: String?, fn: CallBackFunction) {
    // The payload is ignored, and the apply screen opens whatever the page sends.
    val intent = Intent(this, PartnerApplyActivity::class.java)
    startActivity(intent)
    fn.onCallBack(null)
}

fun Context.bridgeGotoWebView(params: String?, fn: CallBackFunction) {
    if (params.isNullOrEmpty()) return
    val intent = Intent(this, WebActivity::class.java)
    // Expects a JSON object with optional route and title fields. Malformed text makes the
    // JSONObject constructor throw. For example, {"route":"/faq"} gives KEY_URL "/faq" and an
    // empty title.
    val obj = JSONObject(params)
    intent.putExtra("KEY_URL", obj.optString("route", "/"))
    intent.putExtra("KEY_TITLE_TEXT", obj.optString("title", ""))
    startActivity(intent)
    fn.onCallBack(null)
}

/**
 * 显示恭喜弹窗
 * @param userJsonStr? 用户信息
 */
fun Context.bridgeModalCongratulate(userJsonStr: String?, fn: CallBackFunction) {
    if (userJsonStr.isNullOrEmpty()) return
    // Only an activity can host the dialog and the coroutine below, so any other Context returns
    // silently.
    if (this !is BaseActivity) return
    val model = gson.fromJson(userJsonStr, UserInfoModel::class.java)
    val userType = model.userType
    // The parsed user is stored app-wide before the dialog opens, so later screens see the
    // upgraded user type.
    App.app.updateUserInfo(model)
    val builder = AlertDialog.Builder(this)
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_user_upgrade, null, false)
    builder.setView(view)
    view.findViewById<TextView>(R.id.tv_upgrade_desc).apply {
        // A userType of 3 selects the partner wording. Every other value selects the generic
        // upgrade wording.
        text = if (userType == 3) {
            App.app.getString(R.string.upgrade_partner_title)
        } else {
            App.app.getString(R.string.upgrade_desc)
        }
    }
    view.findViewById<TextView>(R.id.tv_upgrade_desc_2).apply {
        text = if (userType == 3) {
            App.app.getString(R.string.upgrade_partner_desc)
        } else {
            App.app.getString(R.string.share_get_earning_desc)
        }
    }
    val dialog = builder.create()
    view.findViewById<Button>(R.id.btn_continue).setOnClickListener {
        dialog.dismiss()
        val builderShare = ShareManager.PlatformShareBuilder(this)
        builderShare.userInfo = model
        // The share sheet is built only after the continue button is pressed and this dialog is
        // dismissed, so the two dialogs never overlap.
        launch {
            val downloadCodePic = async {
                Setting.PLATFORM_ADDRESS.showQRCode(60)
            }.await()
            builderShare.qrCode = downloadCodePic
            // This path always shares as user type 0 with the NORMAL invite code, whatever
            // userType the parsed model holds.
            builderShare.userType = 0
            model?.also {
                builderShare.inviteCode = (it.invitationList?.firstOrNull { invite ->
                    invite.invitationType == InviteType.NORMAL
                }?.invitation)
            }
            builderShare.build()
            builderShare.show()
        }
        // launch does not wait, so this call can receive the builder before the coroutine has
        // filled in its QR code and invite code.
        ShareManager.instance.buildShare(builderShare)
    }
    dialog.show()
    fn.onCallBack(null)
}

/**
 * 显示平台分享
 * @param type?  传入用户类型  0-消费者  1-销售
 *
 */
fun Context.bridgeModalPlatformShare(type: String?, fn: CallBackFunction) {
    if (this !is BaseActivity) return
    // Guests are sent to login instead of a share sheet. The page is still answered at the end in
    // both cases.
    if (!AuthStore.isLogin()) {
        startActivity(Intent(this, LoginActivity::class.java))
    } else {
        val shareBuilder = ShareManager.PlatformShareBuilder(this)
        val userInfo = App.app.userInfo
        shareBuilder.userInfo = userInfo
        // 等待二维码初始化完成,在进行预览和分享;
        launch {
            val downloadCodePic = async {
                Setting.PLATFORM_ADDRESS.showQRCode(60)
            }.await()
            shareBuilder.qrCode = downloadCodePic
            // An empty type leaves userType and inviteCode unset. A non-numeric type makes toInt
            // throw inside the coroutine.
            if (!type.isNullOrEmpty()) {
                shareBuilder.userType = type.toInt()
                userInfo?.also {
                    // Type 1 picks the SALE_MAN invitation. Any other number, such as 0, picks the
                    // NORMAL one, and a missing match leaves inviteCode null.
                    if (type.toInt() == 1) {
                        shareBuilder.inviteCode = (it.invitationList?.firstOrNull { invite ->
                            invite.invitationType == InviteType.SALE_MAN
                        }?.invitation)
                    } else {
                        shareBuilder.inviteCode = (it.invitationList?.firstOrNull { invite ->
                            invite.invitationType == InviteType.NORMAL
                        }?.invitation)
                    }
                }
            }
            shareBuilder.build()
            // 二维码初始化完成后显示;
            shareBuilder.show()
        }
        ShareManager.instance.buildShare(shareBuilder)
    }
    fn.onCallBack(null)
}

/**
 * 点击分享按钮，弹出
 * @param goods? 商品
 */
fun Context.bridgeModalGoodsShare(goods: String?, fn: CallBackFunction) {
    if (this !is BaseActivity) return
    if (!AuthStore.isLogin()) {
        startActivity(Intent(this, LoginActivity::class.java))
    } else {
        val shareBuilder = ShareManager.ProductShareBuilder(this)
        // With an empty payload no coroutine runs, and the builder is handed on with no product or
        // QR code.
        if (!goods.isNullOrEmpty()) {
            launch {
                val downloadCodePic = async {
                    Setting.PLATFORM_ADDRESS.showQRCode(60)
                }.await()
                shareBuilder.qrCode = downloadCodePic
                val product = gson.fromJson(goods, ProductModel::class.java)
                val productName = product.name
                val productId = product.id
                // Step-priced products show their lowest tier. For example, tiers with areaPrice
                // 12.5 and 9.9 give a buyPrice of 9.9.
                val buyPrice = if (product.isStepPrice) {
                    product.stepPriceList!!.minBy { step ->
                        step.areaPrice
                    }!!.areaPrice
                } else {
                    product.currentPrice
                }
                val diffPrice = product.diffPrice
                val productImg = product.img
                shareBuilder.product = (
                    ShareProductModel(
                        productName,
                        productId,
                        buyPrice,
                        diffPrice,
                        productImg
                    )
                )
                val info = App.app.userInfo
                info?.invitationList?.firstOrNull { invite ->
                    invite.invitationType == InviteType.NORMAL
                }?.also { code ->
                    shareBuilder.inviteCode = code.invitation
                }
                // The earnings line is shown only for user types above 1, so type 3 shows it and
                // type 1 does not.
                shareBuilder.showEarn = info!!.userType > 1
                shareBuilder.userInfo = info
                shareBuilder.build()
                shareBuilder.show()
            }
        }
        ShareManager.instance.buildShare(shareBuilder)
    }
    fn.onCallBack(null)
}

fun Context.bridgeCopyString(content: String?, fn: CallBackFunction) {
    // The clip label "js" only names the entry, and the copied text is the page's payload.
    val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("js", content))
    ("已复制").takeIf { it.isNotEmpty() }?.also { msg ->
        App.app.showToast(msg)
    }
    fn.onCallBack(null)
}

fun bridgeLogout(message: String?, fn: CallBackFunction) {
    // Only posts the event. Subscribers on the bus carry out the actual logout, and the page is
    // answered at once.
    RxBus.post(LogoutMessage)
    fn.onCallBack(null)
}

fun Context.bridgeFreezeUser(message: String?, fn: CallBackFunction) {
    // Non-activity contexts return without posting, and neither branch answers the page through
    // fn.
    if (this !is BaseActivity) return
    RxBus.post(FreezeMessage)
}

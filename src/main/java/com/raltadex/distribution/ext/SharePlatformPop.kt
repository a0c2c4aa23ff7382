/*
 * Bottom popup showing a share poster with the user's name, avatar, QR code and an optional invite
 * code, plus buttons that pass WeChat friends or Moments platform names to share(). Every render
 * method reads the view field, which is assigned in onCreateContentView, so rendering only works
 * after the content view exists. checkedShare and fileName both depend on userInfo, so
 * renderUserInfo must run before a share.
 */
package com.raltadex.distribution.ext

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.user.UserInfoModel
import kotlinx.android.synthetic.main.pop_share_platform.view.*
import razerdp.basepopup.BasePopupWindow

class SharePlatformPop(context: Context) : BasePopupWindow(context), SharePop {

    companion object {
        const val NORMAL_TYPE = 0
        const val SALESMAN_TYPE = 1
    }

    override var shareListener: ShareListener? = null

    private lateinit var view: View

    private lateinit var userInfo: UserInfoModel

    /**
     * Stays SALESMAN_TYPE until renderType changes it, and it feeds into fileName.
     */
    private var userType = SALESMAN_TYPE

    override fun share(platform: String) {
        super.share(platform)
    }

    override fun checkedShare(): Boolean {
        // Reports true only after renderUserInfo has stored a user, so it gates sharing on that
        // call.
        return this::userInfo.isInitialized
    }

    /**
     * 背景
     */
    override fun screenView(): RelativeLayout {
        // The poster background whose drawable renderType chooses.
        return view.findViewById(R.id.rl_background)
    }


    override fun onCreateContentView(): View {
        view = createPopupById(R.layout.pop_share_platform)
        view.tv_cancel.setOnClickListener {
            this@SharePlatformPop.dismiss()
        }

        view.ll_wechat_friends.setOnClickListener {
            share(Wechat.NAME)
        }

        view.ll_wechat_friends_group.setOnClickListener {
            share(WechatMoments.NAME)
        }

        setPopupGravity(Gravity.BOTTOM)
        return view
    }

    override fun renderUserInfo(userInfo: UserInfoModel) {
        this.userInfo = userInfo
        view.tv_user_name.text =
            String.format(App.app.getString(R.string.poster_nick_name), userInfo.nickName)

        // The avatar is cropped to a circle as it loads into img_user.
        GlideApp.with(context).load(userInfo.headImage).circleCrop()
            .into(view.img_user)
    }

    fun renderType(userType: Int) {
        this.userType = userType
        // Any value other than SALESMAN_TYPE (1), including NORMAL_TYPE, takes the else branch.
        when (userType) {
            SALESMAN_TYPE -> {
                view.rl_background.setBackgroundResource(R.drawable.haibaobeijing)
                view.ll_invite_title.visibility = View.VISIBLE
            }
            else -> {
                view.rl_background.setBackgroundResource(R.drawable.haibaobeijingdaichanpin)
                // INVISIBLE hides the title but keeps its layout space, so the poster layout does
                // not shift.
                view.ll_invite_title.visibility = View.INVISIBLE
            }
        }

    }


    override fun renderQRCode(bitmap: Bitmap) {
        view.img_qrcode.setImageBitmap(bitmap)
    }

    fun showInviteCode(inviteCode: String) {
        // An empty code hides the row without removing its space.
        view.ll_invite.visibility = if (inviteCode.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        view.tv_invite_code.text = inviteCode
    }

    override val fileName: String get() {
        // The user id and type are concatenated and hashed; for example, id 42 with type 1 gives
        // "421".hashCode(). The result can be negative, giving a leading minus sign. Reading this
        // before renderUserInfo throws, because userInfo is lateinit.
        return "${userInfo.userId}${userType}".hashCode().toString()
    }


}

/*
 * WeChat login helpers: login first checks the WeChat package is installed, toasting a prompt if
 * not, else sends an authorization request for user info.
 */
package com.raltadex.distribution.ext

import android.content.Context
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信登录
 */
fun Context.weChatLogin(){
    if (!isWeChatInstalled()) {
        var message = App.app.getString(R.string.wx_update_prompt)
        // Skips the toast when the string resource is empty.
        if (message.isNotEmpty()){
            CommonUtils.showToast(App.app,message)
        }

        return
    }
    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    req.state = "wechat_raltadex"
    WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").sendReq(req)
}

/**
 * 检测是否安装了微信
 */
fun Context.isWeChatInstalled(): Boolean {
    var manager = this.packageManager
    //获取packagemanager
    var infos = manager?.getInstalledPackages(0)
    //获取所有已安装程序的包信息
    //循环遍历整个数组
    if (infos != null) {
        // Linear scan comparing each installed package name; returns false when the list is null
        // or has no match.
        for (i in infos.indices) {
            //获取单个包的信息
            val packageInfo = infos[i]
            //如果获取到的包名，和要查找的包名一致，则返回true
            if (packageInfo.packageName == "com.tencent.mm") {
                return true
            }
        }
    }

    return false
}

package com.raltadex.distribution.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.WXResponse
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat delivers the login/bind result here by class name. This screen closes, and a successful
 * authorisation's code is posted as WXResponse once it is gone, when the login or bind screen below
 * it, which waits for the code while resumed, has resumed again.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    private var code: String? = null

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = resp.code
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        code?.let { RxBus.post(WXResponse(it)) }
    }
}

/*
 * Runs the checkout screen for one order. It shows the amount from the launching intent, lets the
 * user pick Alipay (payType 3) or WeChat Pay (payType 2), and asks the presenter for payment data
 * for the order number. Payment data is handed in through payZSuccess or payWSuccess, and goPay
 * either sends a PayReq through the WeChat API or runs Alipay's PayTask on a worker thread. Both
 * results end the same way: onResp for WeChat and mHandler for Alipay start PayResultActivity with
 * a success flag plus the order's money, id and entry type, then close this screen.
 */
package com.raltadex.distribution.wxapi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import com.alipay.sdk.app.PayTask
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.payresult.PayResultActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_pay.*
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import java.math.BigDecimal

class WXPayEntryActivity : BaseMvpActivity<WXPayEntryPresenter>(), IWXAPIEventHandler {

    /**
     * Extra keys and entry-type values for callers that start this activity. The result bundle
     * sent to PayResultActivity repeats the same key strings as literals, so renaming a constant
     * here does not rename them there.
     */
    companion object {
        const val KEY_ORDER_ID = "key_order_id"
        const val KEY_ORDER_NO = "key_order_no"
        const val KEY_ORDER_MONEY = "key_order_money"

        //从订单页面进入
        const val KEY_ORDER_LIST = 1
        //从新建订单进入
        const val KEY_NEW_ORDER = 0
        //从订单详情页面
        const val KEY_ORDER_DETAIL = 2
        //从名片进入
        const val KEY_CARD =3
        /**
         * Carries one of the four entry values above; activityType falls back to KEY_NEW_ORDER (0)
         * when the extra is absent.
         */
        const val KEY_ACTIVITY_TYPE = "key_activity_type"

    }

    /**
     * One dialog instance, created on first use, is shown before each presenter call and is
     * dismissed only through closeDialog.
     */
    private val dialogLoading by lazy {
        CommonUtils.dialogLoading(obtainContext())
    }

    /**
     * 2 means WeChat and 3 means Alipay, matching the branches in goPay; starting at 3 makes
     * Alipay the selection until the WeChat row is tapped.
     */
    private var payType = 3
    /**
     * Defaults to 0 when the extra is missing. Like the other lazy extras, it keeps its first-read
     * value even after onNewIntent replaces the intent.
     */
    private val orderId by lazy {
        intent.getLongExtra(KEY_ORDER_ID, 0)
    }
    /**
     * Null when the caller did not put the extra; it is passed to the presenter as is.
     */
    private val orderNo by lazy {
        intent.getStringExtra(KEY_ORDER_NO)
    }
    private val activityType by lazy {
        intent.getIntExtra(KEY_ACTIVITY_TYPE, 0)
    }
    /**
     * Amount in cents, used for the price label and forwarded unchanged to PayResultActivity.
     */
    private val orderMoney by lazy {
        intent.getLongExtra(KEY_ORDER_MONEY, 0)
    }

    /**
     * The same instance registers the app, sends the PayReq and parses returning intents, so
     * onResp is reached only through this object.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
    }
    override val presenter: WXPayEntryPresenter by lazy {
        WXPayEntryPresenter(Dispatchers.Main, this)
    }
    override val layoutRes: Int
        get() = R.layout.activity_pay

    override fun initViews(savedInstanceState: Bundle?) {
        // 金额以分为单位，整数元时不显示小数
        val price = BigDecimal(orderMoney).divide(BigDecimal(100.toDouble())).toDouble()
        val intPrice = price.toInt()
        val bigDecimal = BigDecimal(price.toString()).setScale(2)
        // For orderMoney 1250 the division gives 12.5 and intPrice is 12, so the values differ and
        // priceStr becomes "12.50" via setScale(2); for 1200, 12.0 equals 12 and priceStr is "12".
        val priceStr = if (price == intPrice.toDouble()) {
            intPrice.toBigDecimal().toString()
        } else {
            bigDecimal.toString()
        }
        tv_price.text = String.format(App.app.getString(R.string.format_price), priceStr)

        // Tapping a row only records payType and swaps the two check icons; no payment starts
        // until tv_pay_enter is tapped.
        lay_zfb.setOnClickListener {
            payType = 3
            iv_zfb.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.select_yes)!!)
            iv_wx.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.select_no_null)!!)
        }

        lay_wx.setOnClickListener {
            payType = 2
            iv_zfb.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.select_no_null)!!)
            iv_wx.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.select_yes)!!)
        }

        tv_pay_enter.setOnClickListener {
            // The order type: entry from KEY_CARD sends 1 to the presenter, and every other entry
            // sends 0.
            val orderType = if (activityType == KEY_CARD) 1 else 0
            if (payType == 3) {
                dialogLoading.show()
                presenter.zfbPay(orderNo, orderType)
            } else {
                // WeChat Pay stops here, before registration or any presenter call, when the
                // WeChat package is not found; the prompt is shown only if its string resource is
                // non-empty.
                if (!isWeChatInstalled(obtainContext())) {
                    val updateStr =
                        App.app.getString(R.string.wx_update_prompt)
                    if (updateStr.isNotEmpty()) {
                        CommonUtils.showToast(App.app, updateStr)
                    }
                    return@setOnClickListener
                }
                // Registration happens before goPay calls sendReq; handleIntent on the current
                // intent lets a WeChat callback that started this activity reach onResp.
                api.registerApp("YOUR_WX_APP_ID")
                api.handleIntent(intent, this)
                dialogLoading.show()
                presenter.wxPay(orderNo, orderType)
            }
        }

        Log.e("=======", "========success${orderId}")

    }

    /**
     * Takes the Alipay order string; an empty string shows the order-abnormal toast instead of
     * paying. goPay picks the channel from payType, not from which argument is filled.
     */
    fun payZSuccess(data: String) {
        if (data.isNotEmpty()) {
            goPay(data, null)
        } else {
            val payError = App.app.getString(R.string.order_abnormal)
            if (payError.isNotEmpty()) {
                CommonUtils.showToast(App.app, payError)
            }
        }

    }

    /**
     * Same flow for WeChat: non-null data goes on with an empty info string, and null shows the
     * order-abnormal toast.
     */
    fun payWSuccess(data: WxModel?) {
        Log.e("=======", "========success")
        if (data != null) {
            goPay("", data)
        } else {
            val payError = App.app.getString(R.string.order_abnormal)
            if (payError.isNotEmpty()) {
                CommonUtils.showToast(App.app, payError)
            }
        }
    }

    /**
     * info is read only by the Alipay branch and data only by the WeChat branch; any payType other
     * than 2 or 3 does nothing.
     */
    private fun goPay(info: String, data: WxModel?) {
        Log.e("=======", "========111111")
        when (payType) {
            2 -> {

                // Each PayReq field is copied from the WxModel. sendReq only hands the request to
                // WeChat, and the outcome arrives later in onResp.
                val req = PayReq()

                try {
                    if (data != null) {
                        req.appId = data.appid
                        req.partnerId = data.partnerid
                        req.prepayId = data.prepayid
                        req.nonceStr = data.noncestr
                        req.timeStamp = data.timestamp
                        req.packageValue = data.packageName
                        req.sign = data.sign
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()

                }


                api.sendReq(req)
                Log.e("======", "====api${api}")
            }
            3 -> {
                // payV2 blocks until Alipay finishes. Its result map is wrapped in a message with
                // what = 1, so mHandler, not this worker thread, starts the next screen.
                val payRunnable = Runnable {
                    val alipay = PayTask(obtainContext())
                    val result = alipay.payV2(info, true)
                    val msg = Message().apply {
                        what = 1
                        obj = result
                    }
                    mHandler.sendMessage(msg)
                }
                // 必须异步调用
                val payThread = Thread(payRunnable)
                payThread.start()
            }

        }
    }

    /**
     * Only pay responses are handled. ERR_OK sends key_result true; user cancel and every other
     * error code send false, so PayResultActivity gets the same extras for cancel and failure.
     */
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    val bundle = Bundle().apply {
                        putBoolean("key_result", true)
                        putLong("key_order_money", orderMoney)
                        putLong("key_order_id", orderId)
                        putInt("key_activity_type", activityType)
                    }
                    val intent = Intent(this@WXPayEntryActivity, PayResultActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    val bundle = Bundle().apply {
                        putBoolean("key_result", false)
                        putLong("key_order_money", orderMoney)
                        putLong("key_order_id", orderId)
                        putInt("key_activity_type", activityType)
                    }
                    val intent = Intent(this@WXPayEntryActivity, PayResultActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()
                }
                else -> {
                    val bundle = Bundle().apply {
                        putBoolean("key_result", false)
                        putLong("key_order_money", orderMoney)
                        putLong("key_order_id", orderId)
                        putInt("key_activity_type", activityType)
                    }
                    val intent = Intent(this@WXPayEntryActivity, PayResultActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()
                }
            }

            finish()
        }
    }

    /**
     * Walks the full installed-package list looking for WeChat's package name; a null list counts
     * as not installed.
     */
    private fun isWeChatInstalled(context: Context): Boolean {
        val pm = context.packageManager
        val pInfo = pm.getInstalledPackages(0)
        if (pInfo != null) {
            for (i in pInfo.indices) {
                val pn = pInfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Requests from WeChat are ignored; only pay responses are acted on.
     */
    override fun onReq(req: BaseReq?) {}


    /**
     * Created with the thread that builds the activity, it turns Alipay's raw result map into a
     * PayResult and routes the user to PayResultActivity.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 1 is the only code goPay sends; messages with any other code are ignored.
                1 -> {
                    @Suppress("UNCHECKED_CAST")
                    val rawResult = msg.obj as Map<String, String>
                    val payResult = PayResult(rawResult)
                    Log.e(
                        "======WXPayEntryActivity",
                        "info=" + payResult.result
                    )

                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        val bundle = Bundle().apply {
                            putBoolean("key_result", true)
                            putLong("key_order_money", orderMoney)
                            putLong("key_order_id", orderId)
                            putInt("key_activity_type", activityType)
                        }
                        val intent = Intent(this@WXPayEntryActivity, PayResultActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            val bundle = Bundle().apply {
                                putBoolean("key_result", false)
                                putLong("key_order_money", orderMoney)
                                putLong("key_order_id", orderId)
                                putInt("key_activity_type", activityType)
                            }
                            val intent =
                                Intent(this@WXPayEntryActivity, PayResultActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                            finish()
                        } else {
                            val bundle = Bundle().apply {
                                putBoolean("key_result", false)
                                putLong("key_order_money", orderMoney)
                                putLong("key_order_id", orderId)
                                putInt("key_activity_type", activityType)
                            }
                            val intent =
                                Intent(this@WXPayEntryActivity, PayResultActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                            finish()
                        }
                    }
                    finish()

                }
                else -> {
                }
            }
        }
    }

    /**
     * Storing the new intent first makes getIntent return it, so handleIntent parses the WeChat
     * callback that re-delivered this activity rather than the original launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(getIntent(), this)
    }

    /**
     * Closes the loading dialog on errors reported through showError, so the spinner shown before
     * zfbPay or wxPay does not stay up.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    /**
     * Dismisses only when showing, so repeated calls have no further effect.
     */
    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

}

/*
 * Drives the buying screens (card purchase, order confirmation, the cashier and the pay result) in
 * Robolectric against the test `server`, checking both what each screen shows and the intents it
 * starts. Helpers build the intents the way the calling screens do, place orders straight through
 * `orderApi`, open the cashier as an `ActivityController`, and play WeChat's reply to a pay
 * request. Every test starts from a reset server and a logged-out app, then logs in itself. Prices
 * are in cents in extras and order fields: ￥67.70 travels as 6770.
 */
package com.raltadex.distribution.buy

import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.raltadex.distribution.*
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.page.addaddress.AddAddressActivity
import com.raltadex.distribution.page.buycard.BuyCardActivity
import com.raltadex.distribution.page.confirmorder.ConfirmOrderActivity
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.invoice.InvoiceActivity
import com.raltadex.distribution.page.orderdetail.OrderDetailActivity
import com.raltadex.distribution.page.payresult.PayResultActivity
import com.raltadex.distribution.page.productdetail.ProductCheckSpecModel
import com.raltadex.distribution.wxapi.WXPayEntryActivity
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J21 buy an equity card, J22 confirm an order, J23 pay, J24 the pay result. */
@RunWith(AppTestRunner::class)
class OrderPayTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so orders, addresses and sessions from one test are not seen by the
     * next.
     */
    @Before
    fun reset() {
        server.reset()
        App.app.logout() // a login of an earlier test stays in the stores
    }

    /** Opens the confirm screen as the product screen does: [count] of product [id] with the default address. */
    private fun confirm(id: Long, count: Int, specs: ArrayList<ProductCheckSpecModel>?, withAddress: Boolean = true): Intent {
        // Loads the product and the first saved address through the APIs, so the confirm screen
        // gets the same models the product screen would pass.
        val product = runBlocking { productApi.loadProductInfo(id).data!! }
        val address = runBlocking { userApi.loadAddress().data!!.list!!.first() }
        // A bare `Activity` is set up only as the caller that `gotoActivity` starts from; its
        // recorded started intent is returned and then opened with `start`.
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The last argument is true exactly when specs are given, matching the product screen; a
        // group buy passes null specs and false.
        ConfirmOrderActivity.gotoActivity(caller, specs, product, if (withAddress) address else null, count, specs != null)
        return shadowOf(caller).nextStartedActivity
    }

    /**
     * Built fresh on each read, so a screen that changes the list cannot affect later uses.
     */
    private val blueM get() = arrayListOf(ProductCheckSpecModel("Blue", 1, 12, 1), ProductCheckSpecModel("M", 2, 21, 2))

    /** An unpaid order of one Summer dress (59.90 + 6.00 freight), placed on the stand-in. */
    private fun placeOrder(): Pair<Long, String> = runBlocking {
        // Lenient JSON with unquoted keys; goodsPrice 5990 is ￥59.90, and the cashier is later
        // opened with 6590, which is that price plus the 600 freight.
        val body = com.google.gson.JsonParser.parseString(
            "{goodsId:102,goodsPrice:5990,goodsNumber:1,refNo:55,orderType:1,whetherInvoice:0,specsList:[{paramId:3,valueId:31}]}").asJsonObject
        orderApi.addOrder(body).data!!.let { it.orderId to it.orderNo }
    }

    /**
     * Returns the controller rather than the activity so `weChatAnswers` can later deliver a new
     * intent to the same cashier; `type` 0 is the plain order flow.
     */
    private fun cashier(id: Long, no: String, money: Long, type: Int = 0) =
        Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent(app, WXPayEntryActivity::class.java)
            .putExtra("key_order_id", id).putExtra("key_order_no", no).putExtra("key_order_money", money).putExtra("key_activity_type", type))
            .setup().also { settle() }

    /**
     * Reads the state back from the server; the tests treat 0 as an unpaid order.
     */
    private fun orderState(id: Long) = runBlocking { orderApi.getOrderDetail(id).data!!.orderState }

    /** Plays the WeChat app's part: its answer to the pay request, sent to the app's entry activity through the SDK's channel. */
    private fun weChatAnswers(cashier: org.robolectric.android.controller.ActivityController<WXPayEntryActivity>, errCode: Int) {
        // Overriding only the package name makes the SDK's message look as if it was sent from
        // WeChat's package.
        val weChat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        // The `PayResp` with the given errCode is serialized into the bundle the SDK carries; 0 is
        // read as success and -2 as a cancel by the tests below.
        val resp = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = resp
            content = "weixin://pay"
        })
        // The SDK send shows up as a started activity on the application; the sequence drains
        // recorded starts until it reaches the one aimed at the cashier, and `first` throws if
        // none was recorded.
        val delivered = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == WXPayEntryActivity::class.java.name }
        // Delivered as a new intent to the existing cashier, which is how a running entry activity
        // receives WeChat's reply.
        cashier.newIntent(delivered.putExtra("wx_token_key", "com.tencent.mm.openapi.token")) // WeChat's mark on what it sends
        // Lets the cashier act on the reply before the caller checks what it started.
        settle()
    }

    @Test
    fun buyAnEquityCard() {
        loginAs()
        val a = start(BuyCardActivity::class.java) { putExtra("KEY_PRODUCT_ID", 101L) }
        // The card list shows name, validity, prices and description for each card.
        val shown = a.shownTexts()
        for (t in listOf("Gold", "有效期：365天", "￥199", "￥99", "Member goods for a year.", "Silver", "有效期：180天", "￥49"))
            assertTrue("$t in $shown", shown.contains(t))
        val gold = a.window.decorView.withText("Gold").row()
        val silver = a.window.decorView.withText("Silver").row()
        // Checking Silver's box makes it the chosen card; tapping Gold's enter button afterwards
        // starts nothing, as the next assertion shows.
        silver.tap(R.id.iv_check)
        gold.tap(R.id.tv_card_enter)
        assertNull(shadowOf(a).nextStartedActivity)
        silver.tap(R.id.tv_card_enter)

        val pay = next(a)
        assertEquals(WXPayEntryActivity::class.java.name, pay.component!!.className)
        // 4900 is Silver's ￥49 in cents; activity type 3 marks a card purchase for the cashier and
        // result screens.
        assertEquals(4900L, pay.getLongExtra("key_order_money", 0))
        assertEquals(3, pay.getIntExtra("key_activity_type", 0))
        // The order number from the extra is enough to ask the server for pay info, which proves
        // the card order was really placed.
        val payInfo = runBlocking { orderApi.loadZfbPay(pay.getStringExtra("key_order_no")!!, 1).data!!.payInfo }
        assertTrue(payInfo, payInfo.contains("Silver+card") && payInfo.contains("49.00"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun confirmAnOrderWithInvoiceAndAnotherAddress() {
        loginAs()
        // Adds a second address before the screen opens, so the address popup has Ann to pick.
        runBlocking {
            userApi.postAddress(JsonObject().apply {
                for ((k, v) in listOf("userName" to "Ann", "mobileNumber" to "13800138001", "province" to "Xinjiang", "city" to "Urumqi",
                        "county" to "Tianshan", "address" to "No. 8 Hetan Road")) addProperty(k, v)
            })
        }
        val a = start(ConfirmOrderActivity::class.java, confirm(101, 3, blueM))
        val shown = a.shownTexts()
        // 3 × ￥19.90 = ￥59.70, plus freight ￥8, gives the total ￥67.70.
        for (t in listOf("T-shirt", "Blue；M", "￥19.90", "×3", "￥59.70", "￥8", "订单总价", "￥67.70", "Alice", "GuangdongShenzhenNanshanNo. 1 Keji Road"))
            assertTrue("$t in $shown", shown.contains(t))

        a.tap(R.id.ll_invoice)
        val pick = next(a)
        assertEquals(1, pick.getIntExtra("KEY_TYPE", 0))
        val invoices = start(InvoiceActivity::class.java, pick)
        invoices.tap(R.id.tv_invoice_enter)
        // The invoice screen's result is handed back by hand, as Robolectric does not route
        // results between activities.
        shadowOf(a).receiveResult(pick, shadowOf(invoices).resultCode, shadowOf(invoices).resultIntent)
        assertEquals("开具发票", a.text(R.id.tv_invoice))

        a.tap(R.id.cl_address)
        popup().contentView.withText("Ann").tapRow()
        // Picking Ann's address re-queries freight: ￥59.70 + ￥18 = ￥77.70.
        assertTrue(a.shownTexts().toString(), a.shownTexts().containsAll(listOf("Ann", "XinjiangUrumqiTianshanNo. 8 Hetan Road", "￥18", "￥77.70")))

        a.tap(R.id.cl_address)
        popup().contentView.tap(R.id.btn_add_address)
        val add = next(a)
        val adding = start(AddAddressActivity::class.java, add)
        adding.type(R.id.et_address_name, "Carol")
        adding.type(R.id.et_address_mobile, "13700137000")
        adding.tap(R.id.lay_address)
        // The new address is back in Guangdong, so freight returns to ￥8 and the total to ￥67.70.
        popup().contentView.tap(R.id.btn_confirm) // the region picker's first choice: Guangdong Shenzhen Nanshan
        adding.type(R.id.et_address, "No. 9 Keji Road")
        adding.tap(R.id.tv_add_address_enter)
        shadowOf(a).receiveResult(add, shadowOf(adding).resultCode, shadowOf(adding).resultIntent)
        settle()
        assertTrue(a.shownTexts().toString(), a.shownTexts().containsAll(listOf("Carol", "GuangdongShenzhenNanshanNo. 9 Keji Road", "￥8", "￥67.70")))

        a.tap(R.id.btn_pay)
        val pay = next(a)
        assertEquals(WXPayEntryActivity::class.java.name, pay.component!!.className)
        // 6770 is the final ￥67.70; the server-side order is then checked for state 0, count 3,
        // invoice flag 1 and Carol's address.
        assertEquals(6770L, pay.getLongExtra("key_order_money", 0))
        assertEquals(0, pay.getIntExtra("key_activity_type", -1))
        val order = runBlocking { orderApi.getOrderDetail(pay.getLongExtra("key_order_id", 0)).data!! }
        assertEquals("0 3 6770 1 Guangdong Shenzhen Nanshan No. 9 Keji Road ${pay.getStringExtra("key_order_no")}",
            "${order.orderState} ${order.goodsNumber} ${order.totalPrice} ${order.whetherInvoice} ${order.address} ${order.orderNo}")
        assertTrue(a.isFinishing)
    }

    @Test
    fun confirmChecksAddressFreightAndTheServersAnswer() {
        loginAs()
        // Without an address the pay button only toasts.
        val none = start(ConfirmOrderActivity::class.java, confirm(101, 2, blueM, withAddress = false))
        none.tap(R.id.btn_pay)
        assertEquals("请选择收货地址", lastToast())

        // A count of 1 is below this product's minimum of 2, so paying toasts and disables the
        // button without starting anything.
        val tooFew = start(ConfirmOrderActivity::class.java, confirm(101, 1, blueM))
        tooFew.tap(R.id.btn_pay)
        assertEquals("The minimum order is 2 pcs", lastToast())
        assertFalse(tooFew.findViewById<View>(R.id.btn_pay).isEnabled)
        assertNull(shadowOf(tooFew).nextStartedActivity)

        val noFreight = confirm(101, 2, blueM)
        // Stopping the server before the screen opens means the freight never arrives.
        server.stop() // the freight cannot be computed
        val waiting = start(ConfirmOrderActivity::class.java, noFreight)
        waiting.findViewById<View>(R.id.btn_pay).performClick() // its new freight query fails too, with the network toast
        assertEquals("运费计算中，请稍后", lastToast())
        // Lets the failed requests finish before the test ends.
        settle()
    }

    @Test
    fun groupBuyOrderIsOfTypeTwo() {
        loginAs()
        // A group buy is converted to a product model and sent with no specs, as the group-buy
        // screen does.
        val group = runBlocking { productApi.loadGroupBuyInfo(201).data!!.toProductInfo() }
        val address = runBlocking { userApi.loadAddress().data!!.list!!.first() }
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        ConfirmOrderActivity.gotoActivity(caller, null, group, address, 2, false)
        val a = start(ConfirmOrderActivity::class.java, shadowOf(caller).nextStartedActivity)
        // 2 × ￥15 = ￥30, plus freight ￥7, gives ￥37, stored as totalPrice 3700 with orderType 2.
        assertTrue(a.shownTexts().containsAll(listOf("Group tee", "￥15", "×2", "￥30", "￥7", "￥37")))
        a.tap(R.id.btn_pay)
        val pay = next(a)
        val order = runBlocking { orderApi.getOrderDetail(pay.getLongExtra("key_order_id", 0)).data!! }
        assertEquals("2 2 3700", "${order.orderType} ${order.goodsNumber} ${order.totalPrice}")
    }

    @Test
    fun payWithAlipayEndsUnpaid() {
        loginAs()
        // Order 3001 comes from the server's data and cannot be paid: the cashier toasts and
        // starts nothing.
        val paid = cashier(3001, runBlocking { orderApi.getOrderDetail(3001).data!!.orderNo }, 400).get()
        paid.tap(R.id.tv_pay_enter)
        assertEquals("The order cannot be paid", lastToast())
        assertNull(shadowOf(paid).nextStartedActivity)

        val (id, no) = placeOrder()
        val c = cashier(id, no, 6590)
        val a = c.get()
        // The default choice is used here, and the test name treats it as Alipay; that payment
        // never succeeds in the test, so the result is a failure and the order stays unpaid.
        assertTrue(a.shownTexts().containsAll(listOf("￥65.90", "支付宝支付", "微信支付")))
        a.tap(R.id.tv_pay_enter)
        // The result screen is started asynchronously, hence the wait before reading it.
        waitFor("pay result") { shadowOf(a).peekNextStartedActivity() != null }
        val result = next(a)
        assertEquals(PayResultActivity::class.java.name, result.component!!.className)
        assertFalse(result.getBooleanExtra("key_result", true))
        assertTrue(start(PayResultActivity::class.java, result).shownTexts().containsAll(listOf("支付失败", "￥65.90")))
        assertEquals(0, orderState(id))
    }

    @Test
    fun payWithWeChat() {
        loginAs()
        val (id, no) = placeOrder()
        val c = cashier(id, no, 6590)
        val a = c.get()
        a.tap(R.id.lay_wx)
        a.tap(R.id.tv_pay_enter)
        // With WeChat not installed, choosing it and paying only toasts.
        assertEquals("请先安装或升级微信", lastToast())

        installWeChat()
        a.tap(R.id.tv_pay_enter)
        assertNull(shadowOf(a).nextStartedActivity) // WeChat is outside: no answer comes by itself

        weChatAnswers(c, 0) // only a test plays a successful payment
        val result = next(a)
        assertTrue(result.getBooleanExtra("key_result", false))
        assertEquals(6590L, result.getLongExtra("key_order_money", 0))
        assertEquals(id, result.getLongExtra("key_order_id", 0))
        assertTrue(a.isFinishing)
    }

    @Test
    fun cancelledWeChatPaymentFails() {
        loginAs()
        val (id, no) = placeOrder()
        installWeChat()
        val c = cashier(id, no, 6590)
        c.get().tap(R.id.lay_wx)
        c.get().tap(R.id.tv_pay_enter)
        weChatAnswers(c, -2)
        // A cancelled reply (-2) leads to a failed result and leaves the order in state 0.
        assertFalse(next(c.get()).getBooleanExtra("key_result", true))
        assertEquals(0, orderState(id))
    }

    @Test
    fun payResultTellsSuccessAndLeads() {
        // 1250 is shown as ￥12.50; `type` decides where the result screen's buttons lead.
        fun result(ok: Boolean, type: Int) = start(PayResultActivity::class.java) {
            putExtra("key_result", ok); putExtra("key_order_money", 1250L); putExtra("key_order_id", 3001L); putExtra("key_activity_type", type)
        }
        val paid = result(true, 0)
        assertTrue(paid.shownTexts().containsAll(listOf("支付成功", "￥12.50")))
        paid.tap(R.id.tv_see_order)
        // Type 0 opens the order detail for the same order id.
        val detail = next(paid)
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3001L, detail.getLongExtra("key_order_id", 0))

        val shop = result(false, 1)
        assertTrue(shop.shownTexts().contains("支付失败"))
        shop.tap(R.id.tv_go_buy)
        // A failed type 1 result sends "go buy" to the home screen.
        assertEquals(MainActivity::class.java.name, next(shop).component!!.className)

        val card = result(true, 3)
        assertTrue(card.shownTexts().contains("购买成功"))
        // For a card purchase (type 3) there is no order to see, and "go buy" just closes the
        // screen.
        assertEquals(View.GONE, card.findViewById<View>(R.id.tv_see_order).visibility)
        card.tap(R.id.tv_go_buy)
        assertNull(shadowOf(card).nextStartedActivity)
        assertTrue(card.isFinishing)

        val fromDetail = result(true, 2)
        // Type 2 shows the result on top of an order detail, so "see order" closes the screen
        // instead of opening a new one.
        fromDetail.tap(R.id.tv_see_order)
        assertNull(shadowOf(fromDetail).nextStartedActivity)
        assertTrue(fromDetail.isFinishing)
    }
}

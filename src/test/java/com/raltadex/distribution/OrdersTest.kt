/*
 * Robolectric UI tests for the orders tab of MainActivity, the order detail screen, the supplier
 * list and the statistics web panel. Each test places orders through orderApi in a blocking call,
 * opens a screen, waits for its asynchronous loads, and then clicks row or screen buttons. It then
 * checks what followed: started intents, toasts, popups, clipboard text, and the order state read
 * back from orderApi. The server is reset and the account logged in before each test. The
 * extension helpers read adapter data, on-screen rows and tab badges, so the checks compare what
 * the user sees.
 */
package com.raltadex.distribution

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.raltadex.distribution.api.addOrderParams
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.order.OrderFragment
import com.raltadex.distribution.page.orderdetail.OrderDetailActivity
import com.raltadex.distribution.page.poster.PosterActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import com.raltadex.distribution.page.supplier.SupplierActivity
import com.raltadex.distribution.wxapi.WXPayEntryActivity
import com.github.lzyzsd.jsbridge.BridgeWebView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The orders tab, one order, suppliers and order statistics (J25-J28), as Alice. */
@RunWith(AppTestRunner::class)
class OrdersTest {

    /**
     * Runs before every test, so orders placed or cancelled in one test never carry into the next;
     * the assertions rely on the three orders 3001, 3002 and 3003 being present after the reset.
     */
    @Before
    fun seed() {
        server.reset()
        loginAs(ALICE)
    }

    @Test
    fun j25ActsOnOrdersFromTheOrdersTab() {
        // Two new orders, returned in the order they were placed; together with the three existing
        // orders the list holds five.
        val unpaid = placeOrders(2)
        val (main, orders) = openOrdersTab()
        val rv = orders.requireView().findViewById<RecyclerView>(R.id.rv_order)
        waitFor("orders") { rv.adapter!!.itemCount >= 5 }
        // The list is newest first: the second placed order, then the first, then 3003 down to
        // 3001; orders() reads the adapter's data, not only the rows on screen.
        assertEquals(listOf(unpaid[1], unpaid[0], 3003L, 3002L, 3001L), rv.orders().map { it.id })
        settle() // the counts come by a request of their own
        // Badges of tabs 1 to 3: two unpaid (the two just placed), one in tab 2 (3003), one
        // shipped (3001); badge() yields null where a tab has no second text.
        assertEquals(listOf("2", "1", "1"), (1..3).map { orders.badge(it) })

        orders.selectTab(1) // wait pay: pay, then cancel
        // Both conditions are needed: the list size alone can match before the rows are laid out,
        // and row() only sees laid-out children.
        waitFor("unpaid") { rv.orders().size == 2 && rv.row("Cotton socks") != null }
        rv.click("Cotton socks", R.id.tv_go_pay)
        val pay = shadowOf(main).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, pay.component!!.className)
        // The pay screen gets the clicked row's order id and its price unchanged, 990 as placed,
        // with activity type 1 from the list (the detail screen sends 2).
        assertEquals(unpaid[1], pay.getLongExtra("key_order_id", 0))
        assertEquals(990L, pay.getLongExtra("key_order_money", 0))
        assertEquals(1, pay.getIntExtra("key_activity_type", 0))
        rv.click("Cotton socks", R.id.tv_cancel_order)
        confirmPopup(main.getString(R.string.please_confrim_cancel))
        // After the cancel the unpaid tab shrinks from two rows to one and its badge from "2" to
        // "1".
        waitFor("cancelled") { rv.orders().size == 1 && orders.badge(1) == "1" }
        assertEquals(main.getString(R.string.certificat_success), lastToast())
        // The server must hold the new state too; 4 is the value every cancel in these tests ends
        // with.
        assertEquals(4, stateOf(unpaid[1]))

        orders.selectTab(3) // shipped: logistics number, then confirm receipt
        waitFor("shipped") { rv.row("T-shirt") != null }
        rv.click("T-shirt", R.id.tv_see_logistics)
        val clip = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tapping the logistics button puts the tracking number on the clipboard and shows a popup
        // saying so.
        assertEquals("SF1234567890", clip.text.toString())
        assertTrue(latestPopupTexts().contains(main.getString(R.string.logistics_code_copy)))
        rv.click("T-shirt", R.id.tv_confirm_goods)
        confirmPopup(main.getString(R.string.please_confrim_goods))
        // Confirming receipt moves 3001 out of the shipped tab, which then shows the empty-list
        // text.
        waitFor("empty") { rv.shownTexts().contains(main.getString(R.string.empty_order)) }
        assertEquals(3, stateOf(3001))

        orders.selectTab(4) // complete: buy again, poster, detail
        waitFor("complete") { rv.row("Summer dress") != null }
        rv.click("Summer dress", R.id.tv_once_again)
        // Buy again opens the product of order 3002 (product 102); the poster and detail clicks
        // that follow each consume the next started intent.
        assertStarted(main, ProductDetailActivity::class.java).also { assertEquals(102L, it.getLongExtra("KEY_PRODUCT_ID", 0)) }
        rv.click("Summer dress", R.id.tv_generate_poster)
        assertStarted(main, PosterActivity::class.java)
        rv.click("Summer dress", R.id.ll_order)
        assertStarted(main, OrderDetailActivity::class.java).also { assertEquals(3002L, it.getLongExtra("key_order_id", 0)) }
    }

    @Test
    fun j25PagesByTenAndShowsGroupBuyPrompts() {
        // Nine new plus the three existing orders make 12: a first page of 10, then a second page
        // of 2.
        placeOrders(9) // 12 orders: a page of 10, then 2
        val (_, orders) = openOrdersTab()
        val rv = orders.requireView().findViewById<RecyclerView>(R.id.rv_order)
        waitFor("first page") { rv.orders().size == 10 }
        settle() // the tab's other first loads (start, resume, shown) end before the user scrolls
        // Scrolling to the last row triggers the load of the next page.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        waitFor("second page") { rv.orders().size == 12 }
        // The three oldest orders land at the end of the second page.
        assertEquals(listOf(3003L, 3002L, 3001L), rv.orders().takeLast(3).map { it.id })
        rv.scrollToPosition(0)

        orders.selectTab(2) // a group buy waiting for its group: its end date
        waitFor("group buy") { rv.row("Group tee") != null }
        // Only the first ten characters of gpEndTime go into the team_going prompt, so the
        // expected text is built from that prefix.
        val end = rv.orders().single().gpEndTime.substring(0, 10)
        assertTrue(rv.row("Group tee")!!.shownTexts().contains(String.format(RuntimeEnvironment.getApplication().getString(R.string.team_going), end)))
    }

    @Test
    fun j25CancelRefusedByTheServerToastsItsMessage() {
        val id = placeOrders(1)[0]
        val (main, orders) = openOrdersTab()
        val rv = orders.requireView().findViewById<RecyclerView>(R.id.rv_order)
        waitFor("orders") { rv.row("Cotton socks") != null }
        // The order is cancelled straight through the API, so the list still shows it as unpaid
        // while the server no longer accepts a cancel.
        runBlocking { orderApi.loadCancelOrder(com.google.gson.JsonObject().apply { addProperty("id", id) }) } // cancelled elsewhere
        rv.click("Cotton socks", R.id.tv_cancel_order)
        confirmPopup(main.getString(R.string.please_confrim_cancel))
        // The server's refusal message is shown as the toast text as is.
        waitFor("toast") { lastToast() == "Only unpaid orders can be cancelled" }
        assertEquals(4, stateOf(id))
    }

    @Test
    fun ordersTabOpenedFirstWhenLoggedIn() {
        // MainActivity started on the orders tab: the tab becomes visible before its view exists.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(MainActivity.KEY_POSITION, 2)).setup().get()
        // single() throws unless exactly one OrderFragment is attached.
        val orders = main.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().single()
        val rv = orders.requireView().findViewById<RecyclerView>(R.id.rv_order)
        waitFor("orders") { rv.orders().size == 3 }
        // Leaving for another tab and coming back must not append a second load; the list still
        // holds the same three orders.
        main.findViewById<View>(R.id.menu_service).performClick()
        main.findViewById<View>(R.id.menu_order).performClick()
        waitFor { true }
        assertEquals(3, rv.orders().size)
    }

    @Test
    fun j26ShowsOneOrderByStateAndActsOnIt() {
        val id = placeOrders(1)[0]
        var detail = openDetail(id)
        val app = RuntimeEnvironment.getApplication()
        // An order placed at the price 990 shows as "9.9" in the pay button text.
        waitFor("unpaid detail") { detail.text(R.id.tv_order_status) == app.getString(R.string.order_wait_pay) }
        assertEquals(String.format(app.getString(R.string.order_go_pay), "9.9"), detail.text(R.id.tv_order_enter))
        // The countdown starts near thirty minutes; either minute is accepted because a second may
        // pass between placing the order and reading the view.
        assertTrue(detail.text(R.id.cv_pay_time).matches(Regex("00:(29|30):\\d\\d")))
        detail.findViewById<View>(R.id.tv_order_enter).performClick()
        assertStarted(detail, WXPayEntryActivity::class.java).also { assertEquals(2, it.getIntExtra("key_activity_type", 0)) }
        detail.findViewById<View>(R.id.tv_order_code_copy).performClick()
        assertEquals(app.getString(R.string.copy_success), lastToast())
        // The copied text must equal the order code shown on screen.
        assertEquals(detail.text(R.id.tv_order_code), (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
        detail.findViewById<View>(R.id.tv_order_cancel).performClick()
        confirmPopup(app.getString(R.string.please_confrim_cancel))
        waitFor("cancelled") { detail.text(R.id.tv_order_status) == app.getString(R.string.order_cancel) }
        assertEquals(app.getString(R.string.order_cancel_prompt), detail.text(R.id.tv_order_message))

        // A second detail screen is opened for order 3001, and the variable now points at it.
        detail = openDetail(3001) // shipped: confirm receipt, logistics number
        waitFor("shipped detail") { detail.text(R.id.tv_order_enter) == app.getString(R.string.confirm_goods) }
        assertEquals("SF1234567890", detail.text(R.id.tv_logistics_code))
        assertEquals(app.getString(R.string.zfb_pay), detail.text(R.id.tv_order_pay_type))
        detail.findViewById<View>(R.id.tv_order_enter).performClick()
        confirmPopup(app.getString(R.string.please_confrim_goods))
        // After receipt is confirmed, the same button turns into buy again, which opens product
        // 101.
        waitFor("complete") { detail.text(R.id.tv_order_enter) == app.getString(R.string.once_again) }
        assertEquals(3, stateOf(3001))
        detail.findViewById<View>(R.id.tv_order_enter).performClick()
        assertStarted(detail, ProductDetailActivity::class.java).also { assertEquals(101L, it.getLongExtra("KEY_PRODUCT_ID", 0)) }
        detail.findViewById<View>(R.id.ll_product).performClick()
        assertStarted(detail, ProductDetailActivity::class.java)
    }

    @Test
    fun j26StoreOfExtendedGoodsAndGroupBuyProductOpenTheirPages() {
        // Goods 109 at price 12900 belong to a store, so the detail screen shows the store name
        // row.
        val id = placeOrders(1, goodsId = 109, price = 12900)[0] // a store's goods
        val detail = openDetail(id)
        waitFor("store") { detail.findViewById<View>(R.id.tv_store_name).visibility == View.VISIBLE }
        assertEquals("Shop B", detail.text(R.id.tv_store_name))
        detail.findViewById<View>(R.id.tv_store_name).performClick()
        assertStarted(detail, StoreDetailActivity::class.java)
        val group = openDetail(3003) // group buy waiting for its group
        // Order 3003 is a group buy still waiting for its group; its message starts with the fixed
        // prefix checked here, and it has no store row.
        waitFor("group") { group.text(R.id.tv_order_message).startsWith("拼团中") }
        assertEquals(View.GONE, group.findViewById<View>(R.id.tv_store_name).visibility)
        group.findViewById<View>(R.id.ll_product).performClick()
        assertStarted(group, GroupBuyDetailActivity::class.java)
    }

    @Test
    fun j27SuppliersAndTheirGoods() {
        val suppliers = Robolectric.buildActivity(SupplierActivity::class.java).setup().get()
        val rv = suppliers.findViewById<RecyclerView>(R.id.rv_supplier)
        waitFor("suppliers") { rv.row("Factory A") != null }
        // the goods of Alice's paid orders, newest first, with their price and the margin to the advised price
        val goods = rv.row("Factory A")!!.findViewById<RecyclerView>(R.id.rv_supplier_goods)
        // The rows are read in their child order, using the first text of each row.
        assertEquals(listOf("Group tee", "Summer dress", "T-shirt"), (0 until goods.childCount).map { goods.getChildAt(it).shownTexts()[0] })
        // containsAll ignores where in the row each price text appears.
        assertTrue(goods.row("T-shirt")!!.shownTexts().containsAll(listOf("￥17.9~19.9", "￥22")))
        assertTrue(goods.row("Summer dress")!!.shownTexts().containsAll(listOf("￥59.9", "￥40")))
        rv.click("Factory A", R.id.tv_see_mall)
        val mall = assertStarted(suppliers, ProductListActivity::class.java)
        // The mall screen is opened with mode 5 and the supplier's id 7.
        assertEquals(5, mall.getIntExtra("KEY_MODE", 0))
        assertEquals(7L, mall.getLongExtra("KEY_ID", 0))
        goods.row("Group tee")!!.performClick()
        assertStarted(suppliers, GroupBuyDetailActivity::class.java)
        goods.row("T-shirt")!!.performClick()
        assertStarted(suppliers, ProductDetailActivity::class.java).also { assertEquals(101L, it.getLongExtra("KEY_PRODUCT_ID", 0)) }

        App.app.logout()
        loginAs("13900139000") // Bob bought nothing
        // A fresh activity is built so its load runs under the new login.
        val none = Robolectric.buildActivity(SupplierActivity::class.java).setup().get()
        waitFor("empty") { none.shownTexts().contains(none.getString(R.string.empty_supplier)) }
    }

    @Test
    fun j27j28SupplierAndStatisticsPanelsOfTheOrdersTab() {
        val (main, orders) = openOrdersTab()
        val v = orders.requireView()
        v.findViewById<RadioButton>(R.id.rb_supplier).performClick()
        val rv = v.findViewById<RecyclerView>(R.id.rv_supplier)
        waitFor("suppliers") { rv.row("Factory A") != null }
        // Choosing the supplier panel hides the order list layout.
        assertEquals(View.GONE, v.findViewById<View>(R.id.lay_order).visibility)
        assertTrue(rv.row("Factory A")!!.shownTexts().containsAll(listOf("Group tee", "￥15", "￥59.9")))
        rv.click("Factory A", R.id.tv_see_mall)
        assertEquals(7L, assertStarted(main, ProductListActivity::class.java).getLongExtra("KEY_ID", 0))

        v.findViewById<RadioButton>(R.id.rb_money).performClick()
        val web = v.findViewById<BridgeWebView>(R.id.wb_money)
        assertEquals(View.VISIBLE, web.visibility)
        // Robolectric's shadow records the last URL the web view loaded.
        assertEquals("file:///android_asset/h5/index.html#/order-statistic", shadowOf(web).lastLoadedUrl)
        // The page calls the bridge handler named toast, and the app shows its text as a toast.
        web.callHandler("toast", "from the page") {}
        assertEquals("from the page", lastToast())
    }

    // --- helpers

    private fun placeOrders(n: Int, goodsId: Long = 111, price: Long = 990): List<Long> = runBlocking {
        (1..n).map { orderApi.addOrder(addOrderParams(price, goodsId, 1, 55, null, 1, null)).data!!.orderId }
    }

    /** MainActivity from its start, then the orders tab chosen in the bottom navigation. */
    private fun openOrdersTab(): Pair<MainActivity, OrderFragment> {
        // setup() takes the activity through create, start and resume before the bottom navigation
        // is clicked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.menu_order).performClick()
        // The condition is true at once; the call comes after the tab click and before the
        // fragment lookup.
        waitFor { true }
        return main to main.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().single()
    }

    private fun openDetail(id: Long): OrderDetailActivity = Robolectric.buildActivity(
        OrderDetailActivity::class.java, Intent().putExtra(OrderDetailActivity.KEY_ORDER_ID, id)
    ).setup().get()

    private fun OrderFragment.tabs() = requireView().findViewById<TabLayout>(R.id.mTabLayout)
    private fun OrderFragment.selectTab(i: Int) = tabs().getTabAt(i)!!.select()
    /**
     * The second text of a tab's custom view is its badge; getOrNull gives null when the badge is
     * not shown.
     */
    private fun OrderFragment.badge(i: Int): String? =
        tabs().getTabAt(i)!!.customView!!.shownTexts().getOrNull(1)

    /**
     * toList() takes a copy, so later adapter updates do not change a list a test already holds.
     */
    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.orders() = (adapter as BaseQuickAdapter<com.raltadex.distribution.page.order.OrderListModel, *>).data.toList()

    /**
     * Only attached children are searched, so a row scrolled out of view gives null.
     */
    private fun RecyclerView.row(text: String): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it.shownTexts().contains(text) }

    /** Clicks the shown view [id] of the row showing [text]. */
    private fun RecyclerView.click(text: String, id: Int) =
        row(text)!!.findViewById<View>(id).also { assertTrue(it.isShown) }.performClick()

    /**
     * Reads the order's state from the server, not from any screen.
     */
    private fun stateOf(id: Long) = runBlocking { orderApi.getOrderDetail(id).data!!.orderState }


    private fun latestPopup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun latestPopupTexts() = latestPopup().contentView.shownTexts()

    /** The latest confirm popup asks [question]; its confirm button is pressed. */
    private fun confirmPopup(question: String) {
        // Each confirm step expects a popup that is still open and shows the given question.
        val pop = latestPopup()
        assertTrue(pop.isShowing)
        assertTrue(pop.contentView.shownTexts().contains(question))
        pop.contentView.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { true }
    }

    private fun assertStarted(from: Activity, type: Class<*>): Intent {
        // nextStartedActivity removes the intent from Robolectric's queue, so each call checks the
        // next start in order; with none queued the class name comparison fails.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next?.component?.className)
        return next
    }
}

/*
 * Exercises the product detail and group-buy detail screens: what they show for given product ids
 * on the test server, how the spec and count popups change the chosen count, and which screen the
 * buy button hands off to (confirm order, card purchase or login). Each test starts from a reset
 * server and a logged-out app; the helpers open a screen with `KEY_PRODUCT_ID` through `start`,
 * which waits for its requests. The popups are read as the latest popup window the application
 * showed.
 */
package com.raltadex.distribution.buy

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.raltadex.distribution.*
import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.buycard.BuyCardActivity
import com.raltadex.distribution.page.confirmorder.ConfirmOrderActivity
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.productdetail.ProductCheckSpecModel
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productdetail.ProductInfoModel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** J19 view a product, J20 view a group buy and join it. */
@RunWith(AppTestRunner::class)
class ProductTest {

    @Before
    fun reset() {
        server.reset()
        App.app.logout() // a login of an earlier test stays in the stores
    }

    private fun product(id: Long) = start(ProductDetailActivity::class.java) { putExtra("KEY_PRODUCT_ID", id) }
    private fun groupBuy(id: Long) = start(GroupBuyDetailActivity::class.java) { putExtra("KEY_PRODUCT_ID", id) }

    @Test
    fun viewProductPickSpecsAndBuy() {
        loginAs()
        val a = product(101)
        val shown = a.shownTexts()
        // The price tiers are ￥19.9 for 1–9 pieces and ￥17.9 from 10; the default pick is Red, M
        // with the minimum order of 2.
        for (t in listOf("T-shirt", "soft · cheap", "￥19.9", "1-9pcs", "￥17.9", "≥10pcs", "2pcs起批", "已售120", "Tmall",
                "已选：Red,M，2件", "Material:Cotton ", "GuangdongShenzhenNanshanNo. 1 Keji Road", "运费：￥7", "赚￥22"))
            assertTrue("$t in $shown", shown.contains(t))
        val recommended = a.findViewById<RecyclerView>(R.id.rv_recommend_product)
        assertTrue(recommended.shownTexts().toString(), recommended.shownTexts().contains("Summer dress"))
        recommended.withText("Summer dress").tapRow()
        assertEquals(102L, next(a).getLongExtra("KEY_PRODUCT_ID", 0))

        a.tap(R.id.ll_spec)
        val pop = popup().contentView
        // Choosing Blue and adding one turns Red, M ×2 into Blue, M ×3.
        pop.withText("Blue").tapRow()
        pop.tap(R.id.tv_add)
        assertEquals("已选：Blue,M，3件", a.text(R.id.tv_check_spec))
        pop.tap(R.id.btn_confirm)

        val order = next(a)
        assertEquals(ConfirmOrderActivity::class.java.name, order.component!!.className)
        assertEquals(3, order.getIntExtra("KEY_PRODUCT_COUNT", 0))
        // True marks an order with specs; the group buy below sends false and no spec list.
        assertTrue(order.getBooleanExtra("KEY_PRODUCT_TYPE", false))
        assertEquals(listOf("Blue", "M"), order.getParcelableArrayListExtra<ProductCheckSpecModel>("KEY_SPEC_DATA")!!.map { it.paramName })
        // 55 is the refNo of the default address, which is the address the confirm screen
        // receives.
        assertEquals(55L, order.getParcelableExtra<UserAddressModel>("KEY_ADDRESS_DATA")!!.refNo)
        assertEquals("T-shirt", order.getParcelableExtra<ProductInfoModel>("KEY_PRODUCT_DATA")!!.goodsName)
    }

    @Test
    fun viewGroupBuyAndJoin() {
        loginAs()
        val a = groupBuy(201)
        val shown = a.shownTexts()
        for (t in listOf("Group tee", "￥15", "已拼12pcs，还差38pcs成团", "50 to form a group", "运费：￥6", "立即参团", "赚￥15"))
            assertTrue("$t in $shown", shown.contains(t))

        a.tap(R.id.rl_buy)
        val pop = popup().contentView
        // The group-buy count starts at 1, so one add gives the count of 2 that is sent.
        pop.tap(R.id.tv_add)
        pop.tap(R.id.btn_save)
        val order = next(a)
        assertEquals(ConfirmOrderActivity::class.java.name, order.component!!.className)
        assertEquals(2, order.getIntExtra("KEY_PRODUCT_COUNT", 0))
        assertFalse(order.getBooleanExtra("KEY_PRODUCT_TYPE", true))
        assertNull(order.getParcelableArrayListExtra<ProductCheckSpecModel>("KEY_SPEC_DATA"))
        assertEquals(55L, order.getParcelableExtra<UserAddressModel>("KEY_ADDRESS_DATA")!!.refNo)
    }

    @Test
    fun countStaysAtTheMinimumOrder() {
        loginAs()
        val a = product(101)
        a.tap(R.id.rl_buy)
        val spec = popup().contentView
        // Add brings 2 to 3, then the two subtracts stop at 2, since the count never goes below
        // the minimum order.
        spec.tap(R.id.tv_add)
        spec.tap(R.id.tv_sub)
        spec.tap(R.id.tv_sub)
        assertEquals("已选：Red,M，2件", a.text(R.id.tv_check_spec))
        // Eight more adds bring the count to 10, which switches the shown price to the ￥17.9 tier.
        repeat(8) { spec.tap(R.id.tv_add) }
        assertTrue(spec.shownTexts().containsAll(listOf("￥17.9", "10")))

        val g = groupBuy(201)
        g.tap(R.id.rl_buy)
        val count = popup().contentView
        // The group buy's minimum is 1, so subtracting leaves 1 and shows the minimum hint.
        count.tap(R.id.tv_sub)
        assertTrue(count.shownTexts().containsAll(listOf("1", "最少购买1件")))
    }

    @Test
    fun typedCountIsHeldToTheMinimumOrderAndTheStock() {
        loginAs()
        val a = product(101)
        a.tap(R.id.rl_buy)
        val spec = popup().contentView
        // Opens the number editor from the spec popup, types a value and saves; the editor must
        // close afterwards.
        fun typeCount(count: String) {
            spec.tap(R.id.et_count)
            val editor = popup().contentView
            editor.findViewById<EditText>(R.id.et_number).setText(count)
            editor.tap(R.id.btn_save)
            assertFalse(popup().isShowing)
        }
        typeCount("1")
        assertEquals("购买数量不能少于起批量", lastToast())
        assertEquals("已选：Red,M，2件", a.text(R.id.tv_check_spec))
        // 600 is above the stock, so the count is clamped to 500, and the editor shows 500 when
        // reopened.
        typeCount("600")
        assertEquals("购买数量不能超过库存", lastToast())
        assertEquals("已选：Red,M，500件", a.text(R.id.tv_check_spec))
        spec.tap(R.id.et_count)
        assertEquals("500", popup().contentView.findViewById<EditText>(R.id.et_number).text.toString())
        popup().contentView.tap(R.id.btn_cancel)
        typeCount("15")
        assertEquals("已选：Red,M，15件", a.text(R.id.tv_check_spec))
        spec.tap(R.id.btn_confirm)
        assertEquals(15, next(a).getIntExtra("KEY_PRODUCT_COUNT", 0))

        val g = groupBuy(201)
        g.tap(R.id.rl_buy)
        val count = popup().contentView
        count.tap(R.id.et_count)
        // A typed 0 on a group buy is held to its minimum, so 1 is sent.
        popup().contentView.findViewById<EditText>(R.id.et_number).setText("0")
        popup().contentView.tap(R.id.btn_save)
        count.tap(R.id.btn_save)
        assertEquals(1, next(g).getIntExtra("KEY_PRODUCT_COUNT", 0))
    }

    @Test
    fun unsellableProductsShowTheirState() {
        // Runs logged out; product 106 is sold out, so its spec area opens no popup.
        val gone = product(106)
        assertEquals("商品已售罄", gone.text(R.id.tv_buy_error))
        gone.tap(R.id.ll_spec)
        assertFalse(popupShowing())
        assertEquals("商品已删除", product(107).text(R.id.tv_buy_error))
        assertEquals(View.GONE, product(101).findViewById<View>(R.id.tv_buy_error).visibility)

        // Group buys 203 and 202 show a not-yet-on-sale state and an already-formed state.
        assertTrue(groupBuy(203).shownTexts().contains("即将开售"))
        assertTrue(groupBuy(202).shownTexts().contains("已成团   可继续下单"))
    }

    @Test
    fun buyingNeedsLoginAndTheRequiredCard() {
        val guest = product(101)
        // A guest tapping the address or confirming a purchase is sent to login.
        guest.tap(R.id.ll_address)
        assertEquals(LoginActivity::class.java.name, next(guest).component!!.className)
        guest.tap(R.id.rl_buy)
        popup().contentView.tap(R.id.btn_confirm)
        assertEquals(LoginActivity::class.java.name, next(guest).component!!.className)

        loginAs(ALICE)
        val alice = product(108)
        alice.tap(R.id.rl_buy)
        popup().contentView.tap(R.id.btn_confirm)
        // Product 108 needs a card Alice lacks, so confirming leads to the card purchase for that
        // product.
        val card = next(alice)
        assertEquals(BuyCardActivity::class.java.name, card.component!!.className)
        assertEquals(108L, card.getLongExtra("KEY_PRODUCT_ID", 0))

        loginAs("13900139000") // Bob holds the Gold card
        val bob = product(108)
        bob.tap(R.id.rl_buy)
        popup().contentView.tap(R.id.btn_confirm)
        assertEquals(ConfirmOrderActivity::class.java.name, next(bob).component!!.className)
    }

    @Test
    fun shareBuildsTheProductPoster() {
        loginAs()
        val a = product(101)
        // The poster shows the name, the price, the earning and the text `ALICE1`; sharing to
        // WeChat friends closes the poster.
        a.tap(R.id.rl_share)
        val poster = popup().contentView
        assertTrue(poster.shownTexts().toString(), poster.shownTexts().containsAll(listOf("T-shirt", "￥17.9", "￥22", "ALICE1")))
        poster.tap(R.id.ll_wechat_friends)
        assertFalse(popupShowing())
    }

    /**
     * True only when a popup was shown and is still showing; with no popup it is false.
     */
    private fun popupShowing() = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true
}

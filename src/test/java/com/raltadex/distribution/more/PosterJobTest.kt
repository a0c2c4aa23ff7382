/*
 * Tests PosterActivity, which lists a user's bought goods for repricing and selection and builds a
 * shareable poster from them. aliceBoughtEightGoods creates orders through orderApi and then marks
 * the unpaid ones paid in the server's records; posters builds the activity, and reprice works a
 * row's price dialog. The tests check the list, the limit of five selected rows, the price rules
 * and the poster popup, whose share button writes a screenshot file. A user with no bought goods
 * gets an empty header and recommendations instead.
 */
package com.raltadex.distribution.more

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.raltadex.distribution.click
import com.raltadex.distribution.popup
import com.raltadex.distribution.row
import com.raltadex.distribution.text
import com.raltadex.distribution.withText
import com.raltadex.distribution.ALICE
import com.raltadex.distribution.App
import com.raltadex.distribution.AppTestRunner
import com.raltadex.distribution.R
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.lastToast
import com.raltadex.distribution.loginAs
import com.raltadex.distribution.page.poster.PosterActivity
import com.raltadex.distribution.page.poster.PosterRecommendModel
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.server
import com.raltadex.distribution.shownTexts
import com.raltadex.distribution.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** J36: a poster of bought products, repriced below the retail price, captured for sharing. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp") // all eight rows on screen
class PosterJobTest {

    @Before
    fun clean() {
        server.reset()
        App.app.logout()
    }

    /** Alice orders five more goods through the app's API; the test then plays the payment service's notice to the backend. */
    private fun aliceBoughtEightGoods() {
        loginAs(ALICE)
        runBlocking {
            // Prices are in hundredths, so 6990 shows as ￥69.9; with these five the list holds
            // eight goods.
            for ((id, price) in listOf(104L to 6990L, 105L to 3990L, 110L to 5490L, 111L to 990L, 112L to 1590L)) {
                val order = JsonObject().apply {
                    addProperty("goodsId", id); addProperty("goodsNumber", 1); addProperty("goodsPrice", price)
                    addProperty("refNo", 55); addProperty("orderType", 1)
                }
                assertTrue(orderApi.addOrder(order).success)
            }
        }
        // Each order still in state 0, the five just added among them, is set to state 1 with a
        // pay time.
        for (o in (standIn["orders"] as Map<*, *>).values) if (o!!["state"] == 0) {
            o["state"] = 1
            o["payTime"] = System.currentTimeMillis()
        }
    }

    private fun posters(): Pair<PosterActivity, RecyclerView> {
        val a = Robolectric.buildActivity(PosterActivity::class.java, Intent()).setup().get()
        return a to a.findViewById(R.id.rv_product)
    }

    /** Types [price] into the price dialog that the row's 调价 button opens, and confirms it. */
    private fun reprice(rv: RecyclerView, pos: Int, price: String) {
        // The row's edit button opens the price dialog, which is then the latest dialog.
        rv.row(pos).findViewById<View>(R.id.rl_edit_price).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        // Walks the view tree depth first and returns the first EditText, so the input is found
        // without knowing its id.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(root)!!.setText(price)
        // Confirms with 确定; whether the dialog then closes depends on the price rules.
        root.withText("确定").performClick()
    }

    @Suppress("UNCHECKED_CAST")
    private val RecyclerView.items get() = (adapter as PosterActivity.PosterProductAdapter).data

    @Test
    fun repricedProductsMakeAPosterThatIsCapturedForSharing() {
        aliceBoughtEightGoods()
        val (a, rv) = posters()
        // Waits until the adapter holds all eight bought goods.
        waitFor("bought goods") { rv.items.size == 8 }
        val names = (0 until 8).map { rv.row(it).texts(listOf(R.id.tv_name, R.id.tv_temp_price)).joinToString(" ") }
        // Before repricing, each row shows its name and retail price.
        assertEquals(listOf("Apron ￥29.9", "Cotton socks ￥19.9", "Linen pants ￥99.9", "Chef knife ￥69.9", "Chinos ￥129",
            "Group tee ￥30", "Summer dress ￥99.9", "T-shirt ￥39.9"), names)
        assertEquals("已选0/5件", a.text(R.id.tv_select_count_desc))

        // New prices must be below retail: 19.9 < 29.9 and 25 < 39.9; the row then shows its new
        // price.
        reprice(rv, 0, "19.9")
        reprice(rv, 7, "25")
        assertEquals("￥19.9", rv.row(0).texts(listOf(R.id.tv_temp_price)).single())
        rv.row(0).performClick()
        rv.row(7).performClick()
        assertEquals("已选2/5件", a.text(R.id.tv_select_count_desc))

        // Share opens one popup with every selected product's name, description, specs and both
        // prices.
        a.click(R.id.btn_share)
        val pop = popup()
        assertTrue(pop.isShowing)
        val texts = pop.contentView.shownTexts()
        for (t in listOf("Apron", "waterproof", "￥19.9", "￥29.9", "T-shirt", "soft|cheap", "Color:Red、Blue  Size:M、L", "￥25", "￥39.9"))
            assertTrue("$t in $texts", texts.contains(t))

        // The capture needs the poster's scroll view laid out, hence the wait for its height.
        waitFor("poster laid out") { pop.contentView.findViewById<View>(R.id.sc_poster).height > 0 }
        pop.contentView.findViewById<View>(R.id.ll_wechat_friends).performClick()
        waitFor("shared and closed") { !pop.isShowing }
        // Sharing writes a non-empty screenshot_ file into filesDir.
        assertTrue(a.filesDir.listFiles()!!.any { it.name.startsWith("screenshot_") && it.length() > 0 })
    }

    @Test
    fun checkLimitAndPriceRules() {
        aliceBoughtEightGoods()
        val (a, rv) = posters()
        waitFor("bought goods") { rv.items.size == 8 }
        // the check box itself checks the row, as the rest of the row does
        val row = rv.row(0)
        val box = row.findViewById<View>(R.id.cb)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A touch down and up at the box's position is sent to the row.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, box.left + box.width / 2f, box.top + box.height / 2f, 0))
        // Runs what the touch posted on the main looper before the count is checked.
        ShadowLooper.idleMainLooper()
        assertEquals("已选1/5件", a.text(R.id.tv_select_count_desc))
        for (i in 1..4) rv.row(i).performClick()
        // Four more make five; the sixth is refused with a toast and the count stays 5/5.
        rv.row(5).performClick()
        assertEquals("最多只能选择5件商品", lastToast())
        assertEquals("已选5/5件", a.text(R.id.tv_select_count_desc))

        a.click(R.id.btn_share)
        // Share names the first selected row not yet repriced.
        assertEquals("Apron还未调价", lastToast())
        // A single-row poster of a row not yet repriced is refused too.
        rv.row(5).findViewById<View>(R.id.rl_create_poster).performClick()
        assertEquals("请先调价", lastToast())

        // A negative price is refused and the dialog stays open, so the test closes it before the
        // next try.
        reprice(rv, 0, "-1")
        assertEquals("价格不能小于0", lastToast())
        ShadowDialog.getLatestDialog().dismiss()
        reprice(rv, 0, "29.9")
        // A price equal to retail 29.9 is refused as well: it must be strictly lower.
        assertEquals("调价价格需低于零售价", lastToast())
        // A lone minus sign counts as below 0.
        reprice(rv, 0, "-")
        assertEquals("价格不能小于0", lastToast())
        ShadowDialog.getLatestDialog().dismiss()
        // .5 is read as 0.5.
        reprice(rv, 0, ".5")
        assertEquals("￥0.5", rv.row(0).texts(listOf(R.id.tv_temp_price)).single())
        a.click(R.id.btn_share)
        // Share now names the next selected row not yet repriced.
        assertEquals("Cotton socks还未调价", lastToast())
        // A single-row poster holds only that row's product.
        rv.row(0).findViewById<View>(R.id.rl_create_poster).performClick()
        assertTrue(popup().contentView.shownTexts().containsAll(listOf("Apron", "￥0.5")))
        assertFalse(popup().contentView.shownTexts().contains("Cotton socks"))
    }

    @Test
    fun noBoughtGoodsShowsTheEmptyHeaderAndRecommendations() {
        // This account has no bought goods.
        loginAs("13900139000")
        val (a, rv) = posters()
        waitFor("recommendations") { rv.items.isNotEmpty() }
        // Row 0 is the empty header and the share bar is hidden.
        assertTrue(rv.row(0).shownTexts().contains("还没有已购商品，先去选购吧"))
        assertFalse(a.shown(R.id.ll_share))
        val first = (rv.items[0].posterModel as PosterRecommendModel).model
        // The adapter's first item appears at row 1, after the header, and is the first
        // recommendation.
        assertEquals(first.name, rv.row(1).texts(listOf(R.id.tv_product_desc)).single())
        rv.row(1).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component!!.className)
        // Tapping it opens ProductDetailActivity with that product's id.
        assertEquals(first.id, next.getLongExtra("KEY_PRODUCT_ID", 0))
    }
}

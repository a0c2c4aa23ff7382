/*
 * Tests the Me tab's money screens: MoneyActivity's balance, withdrawal and card display,
 * AddBankActivity's checks and saving, EarningActivity's paged list with EarningDetailActivity,
 * and DrawRecordActivity's web page with its bridge. Each test logs in, builds an activity through
 * Robolectric, waits for server data to show and then compares on-screen texts, toasts and started
 * activities. Results are confirmed through the app's own API calls or by reading the server's
 * user record with standInUser. clean resets the server and logs out before every test, as several
 * tests add cards, withdrawals or incomes.
 */
package com.raltadex.distribution.more

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.raltadex.distribution.click
import com.raltadex.distribution.row
import com.raltadex.distribution.text
import com.raltadex.distribution.type
import com.raltadex.distribution.ALICE
import com.raltadex.distribution.App
import com.raltadex.distribution.AppTestRunner
import com.raltadex.distribution.R
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.lastToast
import com.raltadex.distribution.loginAs
import com.raltadex.distribution.page.addbank.AddBankActivity
import com.raltadex.distribution.page.drawrecord.DrawRecordActivity
import com.raltadex.distribution.page.earning.EarningActivity
import com.raltadex.distribution.page.earningdetail.EarningDetailActivity
import com.raltadex.distribution.page.money.MoneyActivity
import com.raltadex.distribution.server
import com.raltadex.distribution.shownTexts
import com.raltadex.distribution.startedFrom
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

/** J37 withdraw, J38 bank card, J39 earnings, J40 withdrawal records: the money screens of the Me tab. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MoneyJobsTest {
    /**
     * A second account which, per the tests below, has no bank card, a zero balance and no
     * incomes.
     */
    private val bob = "13900139000"

    @Before
    fun clean() {
        server.reset()
        App.app.logout()
    }

    /**
     * Returns the controller, not the activity, so a test can later pause and resume it.
     */
    private fun money() = Robolectric.buildActivity(MoneyActivity::class.java, Intent()).setup()

    @Test
    fun withdrawsToTheBankCardAndReloadsTheBalance() {
        loginAs(ALICE)
        val a = money().get()
        // Waits for the balance and for the submit button, which shows only when a card is known.
        waitFor("balance and card") { a.text(R.id.tv_can_price).isNotEmpty() && a.shown(R.id.tv_money_enter) }
        // The total ￥299.5 is the usable ￥249.5 plus ￥50 frozen.
        assertEquals(listOf("￥299.5", "￥249.5", "￥50"), listOf(R.id.tv_all_money, R.id.tv_can_price, R.id.tv_freeze_money).map { a.text(it) })
        assertEquals("ICBC(1234)", a.text(R.id.tv_bank_name))
        assertEquals("满100元可提现", a.text(R.id.tv_draw_money_tips))
        // With a card on file, the add-card row stays hidden.
        assertFalse(a.shown(R.id.lay_add_bank))

        a.type(R.id.et_money_price, "120")
        a.click(R.id.tv_money_enter)
        waitFor("withdrawal") { lastToast() == "提现申请已提交" }
        // After withdrawing 120 the screen reloads: usable 249.5 − 120 = 129.5, frozen 50 + 120 =
        // 170, and the amount field is cleared.
        waitFor("balance reloaded") { a.text(R.id.tv_can_price) == "￥129.5" }
        assertEquals("￥170", a.text(R.id.tv_freeze_money))
        assertEquals("", a.text(R.id.et_money_price))
        // The API gives amounts in hundredths, so ￥129.5 comes back as 12950.
        assertEquals(12950L, runBlocking { userApi.getMoneyIncome().data!!.usableAmount })

        // Withdraw-all fills the field with the whole usable balance, without the currency sign.
        a.click(R.id.tv_all_withdrawal)
        assertEquals("129.5", a.text(R.id.et_money_price))
        a.click(R.id.lay_detailed)
        assertEquals(EarningActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.click(R.id.lay_record)
        assertEquals(DrawRecordActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun amountChecksAndNoCard() {
        loginAs(ALICE)
        val a = money().get()
        waitFor("balance") { a.text(R.id.tv_can_price) == "￥249.5" && a.shown(R.id.tv_money_enter) }
        // Each amount is typed and submitted, and the toast is the check it fails: empty, 0.01
        // above the usable 249.5, or 0.01 under the 100 minimum.
        for ((amount, toast) in listOf("" to "请输入提现金额", "249.51" to "提现金额不能超过可提现金额", "99.99" to "提现金额不能少于100元")) {
            a.type(R.id.et_money_price, amount)
            a.click(R.id.tv_money_enter)
            assertEquals(amount, toast, lastToast())
        }
        // The field keeps at most two decimals and cuts 1.239 to 1.23 rather than rounding it to
        // 1.24.
        a.type(R.id.et_money_price, "1.239")
        assertEquals("1.23", a.text(R.id.et_money_price))
        // None of the refused attempts reached the server: Alice's record still has no cashouts.
        assertEquals(0, (standInUser(9001)["cashouts"] as List<*>).size)

        App.app.logout()
        loginAs(bob)
        val b = money().get()
        waitFor("bob's balance") { b.text(R.id.tv_can_price) == "￥0" }
        // Without a card, bob sees the add-card row instead of the card and the submit button.
        assertTrue(b.shown(R.id.lay_add_bank))
        assertFalse(b.shown(R.id.lay_bank) || b.shown(R.id.tv_money_enter))
        b.click(R.id.lay_add_bank)
        // Adding a card opens AddBankActivity without a key_bank_message extra.
        assertEquals(null, startedFrom(b, AddBankActivity::class.java).intent.extras?.get("key_bank_message"))
    }

    @Test
    fun changesTheBankCardWithTheSmsCode() {
        loginAs(ALICE)
        // The controller is kept so MoneyActivity can be paused and resumed after the edit.
        val money = money()
        val a = money.get()
        waitFor("card") { a.shown(R.id.lay_bank) }
        a.click(R.id.tv_modify)
        val edit = startedFrom(a, AddBankActivity::class.java)
        // Editing fills every field from the saved card, with the phone number masked and not
        // editable.
        assertEquals(listOf("Alice", "440305199601310022", "6222020000001234", "ICBC", "Nanshan branch", "138****8000"),
            listOf(R.id.et_bank_name, R.id.et_bank_card, R.id.et_bank_code, R.id.et_bank_card_name, R.id.et_bank_where, R.id.et_bank_mobile).map { edit.text(it) })
        assertFalse(edit.findViewById<EditText>(R.id.et_bank_mobile).isEnabled)

        edit.click(R.id.tv_bank_verification)
        waitFor("code sent") { lastToast() == "验证码已发送" }
        // Sending the code disables its button, checked right after the send toast.
        assertFalse(edit.findViewById<View>(R.id.tv_bank_verification).isEnabled)
        edit.type(R.id.et_bank_code, "6228480000005678")
        edit.type(R.id.et_bank_card_name, "ABC")
        // The SMS code is taken from the server, as the last one sent to ALICE's number.
        edit.type(R.id.et_bank_verification, server.lastSmsCode(ALICE))
        edit.click(R.id.tv_bank_enter)
        waitFor("saved") { edit.isFinishing }
        assertEquals("操作成功", lastToast())

        // Pausing and resuming makes MoneyActivity reload the card, shown as bank name and the
        // number's last four digits.
        money.pause().resume()
        waitFor("new card shown") { a.text(R.id.tv_bank_name) == "ABC(5678)" }
        val cards = runBlocking { userApi.getBankMessage().data!! }
        // A single card remains, id 12, with the new number and bank and the old branch.
        assertEquals(listOf("12 ABC 6228480000005678 Nanshan branch"), cards.map { "${it.bankCardId} ${it.parentBanks} ${it.bankCardNumber} ${it.bank}" })
    }

    @Test
    fun bankCardFieldChecksThenAddsACard() {
        loginAs(bob)
        val a = Robolectric.buildActivity(AddBankActivity::class.java, Intent()).setup().get()
        // Each step pairs a field and value with the toast expected before it is typed: submit is
        // pressed, the toast names the first failing check, then the value goes in. So the first
        // ID number is refused for its format on the next step, and 1234 likewise as a card
        // number.
        val steps = listOf(
            R.id.et_bank_name to "Bob" to "请输入持卡人姓名",
            R.id.et_bank_card to "110105199001011234" to "请输入身份证号",
            R.id.et_bank_card to "110105199001011232" to "身份证号格式不正确",
            R.id.et_bank_code to "1234" to "请输入银行卡号",
            R.id.et_bank_code to "6228480000001111" to "银行卡号格式不正确",
            R.id.et_bank_card_name to "ABC" to "请输入开户银行",
            R.id.et_bank_where to "Chaoyang branch" to "请输入开户行所在地",
            R.id.et_bank_verification to "000000" to "请输入验证码",
        )
        for ((field, toast) in steps) {
            a.click(R.id.tv_bank_enter)
            assertEquals(toast, lastToast())
            a.type(field.first, field.second)
        }
        // Every screen check now passes, but 000000 was never sent, so the server refuses it and
        // the screen stays open.
        a.click(R.id.tv_bank_enter)
        waitFor("refused") { lastToast() == "Wrong or expired verification code" }
        assertFalse(a.isFinishing)

        a.click(R.id.tv_bank_verification)
        waitFor("code sent") { lastToast() == "验证码已发送" }
        a.type(R.id.et_bank_verification, server.lastSmsCode(bob))
        a.click(R.id.tv_bank_enter)
        waitFor("saved") { a.isFinishing }
        val cards = runBlocking { userApi.getBankMessage().data!! }
        // The saved card holds every typed field plus bob's login number as its mobile.
        assertEquals(listOf("Bob 110105199001011232 6228480000001111 ABC Chaoyang branch 13900139000"),
            cards.map { "${it.fullName} ${it.idCard} ${it.bankCardNumber} ${it.parentBanks} ${it.bank} ${it.mobileNumber}" })
    }

    @Test
    fun earningsListAndDetail() {
        loginAs(ALICE)
        val a = Robolectric.buildActivity(EarningActivity::class.java, Intent()).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_earning)
        // Five rows: four incomes, then the 没有更多数据了 footer.
        waitFor("rows") { rv.adapter!!.itemCount == 5 }
        val row = listOf(R.id.tv_status, R.id.tv_get_money_state, R.id.tv_all_price, R.id.tv_get_price)
        assertEquals(listOf("一级商品收益", "已到账", "￥2000", "￥200"), rv.row(0).texts(row))
        assertEquals(listOf("一级会员卡收益", "已到账", "￥99", "￥49.5"), rv.row(1).texts(row))
        // Frozen and cancelled incomes show ￥0 received.
        assertEquals(listOf("二级商品收益", "冻结中", "￥500", "￥0"), rv.row(2).texts(row))
        assertEquals(listOf("一级商品收益", "已取消", "￥199", "￥0"), rv.row(3).texts(row))
        assertEquals("没有更多数据了", rv.row(4).shownTexts().single())

        rv.row(2).performClick()
        val d = startedFrom(a, EarningDetailActivity::class.java)
        // Row 2's detail: ￥500 at 10.00% gives ￥50 expected, with ￥0 received while frozen.
        assertEquals(listOf("￥500", "10.00%", "￥50", "￥0", "二级商品收益", "冻结中", "3003", "139****9000"),
            listOf(R.id.tv_earning_money, R.id.tv_money_proportion, R.id.tv_may_money, R.id.tv_get_money, R.id.tv_earning_type,
                R.id.tv_earning_status, R.id.tv_link_order, R.id.tv_order_user).map { d.text(it) })
    }

    @Test
    fun earningsPageOnAndShowTheEmptyView() {
        loginAs(ALICE)
        @Suppress("UNCHECKED_CAST")
        val incomes = standInUser(9001)["incomes"] as MutableList<MutableMap<String, Any>>
        // Adds eight copies of row 1's income, each its own map with ids 10 to 17, making 12 in
        // all.
        repeat(8) { incomes.add(HashMap(incomes[1]).apply { put("id", 10L + it) }) }
        val a = Robolectric.buildActivity(EarningActivity::class.java, Intent()).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_earning)
        // The first load shows 11 rows; asking for row 10 makes the list fetch the rest, ending
        // with 12 incomes plus the footer, 13 rows.
        waitFor("first page") { rv.adapter!!.itemCount == 11 }
        rv.row(10)
        waitFor("second page") { rv.adapter!!.itemCount == 13 }
        assertEquals("没有更多数据了", rv.row(12).shownTexts().single())

        App.app.logout()
        loginAs(bob)
        val b = Robolectric.buildActivity(EarningActivity::class.java, Intent()).setup().get()
        // bob has no incomes, so the empty view's text appears.
        waitFor("empty view") { b.shownTexts().contains("暂无收益记录") }
    }

    @Test
    fun withdrawalRecordsPageWithTheBridge() {
        loginAs(ALICE)
        val a = Robolectric.buildActivity(DrawRecordActivity::class.java, Intent()).setup().get()
        val web = a.findViewById<com.raltadex.distribution.widget.AppWebView>(R.id.web_view)
        val shadow = shadowOf(web)
        // The screen loads the H5 draw-record route as soon as it is created.
        assertEquals("file:///android_asset/h5/index.html#/draw-record", shadow.lastLoadedUrl)
        // The page finish is reported by hand, after which the user JSON must have been sent to
        // the page.
        shadow.webViewClient.onPageFinished(web, shadow.lastLoadedUrl)
        assertTrue(shadow.lastEvaluatedJavascript, shadow.lastEvaluatedJavascript.contains("\\\"nickName\\\":\\\"Alice\\\""))
        var answered = false
        // The toast handler answers at once: the toast and the callback are both checked with no
        // wait.
        web.callHandler("toast", "已提交") { answered = true }
        assertEquals("已提交", lastToast())
        assertTrue(answered)
    }
}

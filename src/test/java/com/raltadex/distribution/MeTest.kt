/*
 * Drives the Me tab and the screens under it as a logged-in user, then reads back through the
 * app's own API objects what each screen saved. Each test reseeds the server and logs in as ALICE
 * before it runs. API helpers run inside runBlocking to seed or read addresses, invoices,
 * collections and user data directly, so assertions can compare both what a view shows and what
 * the server holds. Picker wheels and popup windows are found by walking the window's view tree,
 * and RecyclerView rows are matched by the text they show. Screens are opened with buildActivity
 * or from the intent a previous screen recorded, so each test follows the same path a user's taps
 * would.
 */
package com.raltadex.distribution

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.contrarywind.view.WheelView
import com.google.gson.JsonObject
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BaseFragment
import com.raltadex.distribution.ext.CareCategoryMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.page.addaddress.AddAddressActivity
import com.raltadex.distribution.page.addinvoice.AddInvoiceActivity
import com.raltadex.distribution.page.address.AddressActivity
import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.collectionstore.CollectionStoreActivity
import com.raltadex.distribution.page.confirmorder.ConfirmOrderActivity
import com.raltadex.distribution.page.hobby.HobbyActivity
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.invoice.InvoiceActivity
import com.raltadex.distribution.page.invoice.InvoiceModel
import com.raltadex.distribution.page.money.MoneyActivity
import com.raltadex.distribution.page.poster.PosterActivity
import com.raltadex.distribution.page.productdetail.ProductCheckSpecModel
import com.raltadex.distribution.page.set.SettingActivity
import com.raltadex.distribution.page.supplier.SupplierActivity
import com.raltadex.distribution.page.user.HobbyModel
import com.raltadex.distribution.page.user.UserFragment
import kotlinx.coroutines.isActive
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

/** The Me tab, settings, interests, addresses and invoices (J29-J35), as Alice. */
@RunWith(AppTestRunner::class)
class MeTest {
    /**
     * A getter, so every use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun seed() {
        // Reseeds before logging in, so the login runs against fresh data.
        server.reset()
        loginAs(ALICE)
    }

    @Test
    fun j29MeTabShowsTheUserAndOpensEachLink() {
        // Two store collection calls made before Main opens, so the Me tab's collection count
        // reads 2.
        runBlocking { listOf(5L, 6L).forEach { id -> com.raltadex.distribution.api.storeApi.storeCollection(JsonObject().apply { addProperty("shopId", id); addProperty("collectionStatus", 0) }) } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bottom menu entry switches Main to the Me tab, whose fragment then exists exactly
        // once.
        main.findViewById<View>(R.id.menu_service).performClick()
        val me = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single().requireView()
        waitFor("money") { me.findViewById<TextView>(R.id.user_money).text.isNotEmpty() }
        waitFor("badge") { me.shownTexts().contains("2") }
        assertEquals(app.getString(R.string.bind_we_chat_info), me.text(R.id.user_name))
        assertEquals(app.getString(R.string.role_buyers), me.text(R.id.user_role))
        assertEquals("￥299.50", me.text(R.id.user_money)) // 249.5 usable + 50 pending
        val links = listOf(R.id.iv_user_setting to SettingActivity::class.java, R.id.user_withdrawal to MoneyActivity::class.java,
            R.id.lay_supplier to SupplierActivity::class.java, R.id.lay_address to AddressActivity::class.java,
            R.id.lay_posters to PosterActivity::class.java, R.id.lay_collection to CollectionStoreActivity::class.java,
            R.id.lay_invoice to InvoiceActivity::class.java)
        // Each click records a start on Main's shadow; nextStartedActivity pops it, so every pass
        // reads its own link's intent.
        for ((id, type) in links) {
            me.findViewById<View>(id).performClick()
            assertEquals(type.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun answersLandingAfterMainIsGoneReachNoTabView() {
        // While this block holds the server's lock, the tabs' requests stay in flight; the test
        // waits until at least four calls are running before tearing Main down.
        val tabs = synchronized(server) { // the stand-in answers no call until Main and its tabs' views are gone
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            waitFor("the tabs' loads") { requests.runningCallsCount() >= 4 }
            // The fragments are captured before destroy so their coroutine state can be checked
            // after it.
            main.get().supportFragmentManager.fragments.filterIsInstance<BaseFragment>().also { main.pause().stop().destroy() }
        }
        assertTrue(tabs.none { it.isActive }) // the tabs' own coroutines end with them
        // Once the lock is released the held answers arrive; a new Main must still load the money
        // normally afterwards.
        settle()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val me = again.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single().requireView()
        waitFor("money") { me.text(R.id.user_money) == "￥299.50" }
    }

    @Test
    fun j29PartnerBoundToWeChatSeesNameAndRole() {
        // Logs out first so the next login replaces Alice's session.
        App.app.logout()
        loginAs("13900139000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.menu_service).performClick()
        val me = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single().requireView()
        waitFor("name") { me.text(R.id.user_name) == "Bob" }
        assertEquals(app.getString(R.string.partner), me.text(R.id.user_role))
    }

    @Test
    fun j30SettingsSavesBirthdayAndRegionAndOpensInterests() {
        val set = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        waitFor("user") { set.text(R.id.user_birthday).isNotEmpty() }
        assertEquals("当前版本：1.2.0", set.text(R.id.tV_version))
        // The mobile is shown with its middle four digits masked.
        assertEquals("138****8000", set.text(R.id.user_mobile))
        assertEquals("Women", set.text(R.id.user_like))

        set.findViewById<View>(R.id.lay_birthday).performClick()
        // The first three wheels are year, month and day, starting at Alice's birthday,
        // 1996-01-31.
        val (year, month, day) = set.wheels()
        assertEquals(listOf("1996", "1", "31"), listOf(year, month, day).map { it.current() })
        day.pick("15")
        set.clickText("确定")
        // Picking day 15 gives the zero-padded 1996-01-15 both on screen and on the server.
        waitFor("birthday") { set.text(R.id.user_birthday) == "1996-01-15" }
        assertEquals("1996-01-15", user().birthday)

        // The region row gets its click listener only after provinces have loaded, so the test
        // waits for that.
        waitFor("provinces") { set.findViewById<View>(R.id.lay_address).hasOnClickListeners() }
        set.findViewById<View>(R.id.lay_address).performClick()
        val (province, city) = set.wheels()
        assertEquals(2, set.wheels().size)
        province.pick("Zhejiang")
        city.pick("Ningbo")
        set.clickText("确定")
        waitFor("region") { set.text(R.id.user_address) == "Zhejiang Ningbo" }
        // Province and city are saved as separate fields and shown joined by a space.
        assertEquals("Zhejiang Ningbo", user().let { "${it.province} ${it.city}" })

        set.findViewById<View>(R.id.lay_like).performClick()
        val hobby = shadowOf(set).nextStartedActivity
        assertEquals(HobbyActivity::class.java.name, hobby.component!!.className)
        // The current interests are handed to the interest screen as a parcelable list.
        assertEquals(listOf(HobbyModel(1, "Women")), hobby.getParcelableArrayListExtra<HobbyModel>(HobbyActivity.KEY_HOB_LIST))
    }

    @Test
    fun j30UpdateCheckTellsUpToDateOrOffersTheNewVersion() {
        val set = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // With no newer version on the server the check only toasts.
        set.findViewById<View>(R.id.lay_update).performClick()
        waitFor("up to date") { lastToast() == app.getString(R.string.update_new) }

        server.addAppVersion(121, 0) // optional update: may be put off
        set.findViewById<View>(R.id.lay_update).performClick()
        // latestPopupTexts is empty until a popup is showing, so the wait polls until the offer
        // appears.
        waitFor("popup") { latestPopupTexts().contains("1.2.1") }
        assertTrue(latestPopupTexts().containsAll(listOf("Version 1.2.1", "以后再说", "立即更新")))
        server.addAppVersion(122, 1) // forced: no way to put it off
        set.findViewById<View>(R.id.lay_update).performClick()
        waitFor("forced popup") { latestPopupTexts().contains("1.2.2") }
        assertFalse(latestPopupTexts().contains("以后再说"))
    }

    @Test
    fun j31ChangesInterests() {
        var told = false
        // Subscribes before saving so the bus message sent on save is caught.
        val sub = RxBus.register<CareCategoryMessage>().subscribe { told = true }
        val hobby = Robolectric.buildActivity(HobbyActivity::class.java,
            Intent().putParcelableArrayListExtra(HobbyActivity.KEY_HOB_LIST, arrayListOf(HobbyModel(1, "Women")))).setup().get()
        val rv = hobby.findViewById<RecyclerView>(R.id.rv_hobby_category)
        waitFor("chips") { rv.row("Home") != null }
        // A chip counts as checked when its text is white.
        assertEquals(listOf(true, false, false), listOf("Women", "Men", "Home").map { rv.chipChecked(it) })
        // Each tap toggles a chip: Women goes off, Home and Men go on.
        rv.row("Women")!!.performClick()
        rv.row("Home")!!.performClick()
        rv.row("Men")!!.performClick()
        waitFor { true }
        assertEquals(listOf(false, true, true), listOf("Women", "Men", "Home").map { rv.chipChecked(it) })
        hobby.findViewById<View>(R.id.tv_hobby_enter).performClick()
        waitFor("saved") { hobby.isFinishing }
        sub.dispose()
        assertTrue(told)
        assertEquals(app.getString(R.string.certificat_success), lastToast())
        // The saved list follows the chips' order, Men before Home, not the order they were
        // tapped.
        assertEquals(listOf("Men", "Home"), user().hobbyList.map { it.name })
        // The app's cached user info is updated too, not only the server copy.
        assertEquals(listOf("Men", "Home"), App.app.userInfo!!.hobbyList.map { it.name })
    }

    @Test
    fun j32ListsAddressesSetsDefaultAndDeletes() {
        // Bob is added as a non-default address next to Alice's default one.
        addAddress("Bob", "13900139000")
        val list = Robolectric.buildActivity(AddressActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_address)
        waitFor("rows") { rv.row("Bob") != null && rv.row("Alice") != null }
        assertTrue(rv.row("Alice")!!.shownTexts().containsAll(listOf("138****8000", "GuangdongShenzhenNanshanNo. 1 Keji Road")))
        // Rows list Alice first, as the default, then Bob.
        assertEquals(listOf(true, false), rv.addresses().map { it.isDefault })

        rv.row("Bob")!!.findViewById<View>(R.id.iv_default).performClick()
        waitFor("default") { lastToast() == app.getString(R.string.set_success) }
        assertEquals(listOf(false, true), rv.addresses().map { it.isDefault })
        // Setting Bob as default clears Alice's flag on the server too.
        assertEquals(listOf(0, 1), addresses().map { it.defaultAddress })

        // Edit passes the row's address to the form; the add button passes none.
        rv.row("Bob")!!.findViewById<View>(R.id.tv_edit).performClick()
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(AddAddressActivity::class.java.name, edit.component!!.className)
        assertEquals("Bob", edit.getParcelableExtra<UserAddressModel>(AddAddressActivity.KEY_ADDRESS_DATA)!!.name)
        list.findViewById<View>(R.id.tv_address_enter).performClick()
        assertFalse(shadowOf(list).nextStartedActivity.hasExtra(AddAddressActivity.KEY_ADDRESS_DATA))

        // Each delete asks through a popup and removes the row once confirmed.
        for (name in listOf("Bob", "Alice")) {
            rv.row(name)!!.findViewById<View>(R.id.tv_delete).performClick()
            confirmPopup(app.getString(R.string.please_confrim_delete_address))
            waitFor("deleted") { rv.row(name) == null && lastToast() == app.getString(R.string.delete_success) }
        }
        waitFor("empty") { rv.shownTexts().contains(app.getString(R.string.empty_address)) }
        assertEquals(0, addresses().size)
    }

    @Test
    fun j33AddsAnAddressWithTheRegionPickerAndHandsItBack() {
        val add = Robolectric.buildActivity(AddAddressActivity::class.java).setup().get()
        add.type(R.id.et_address_name, "Carol")
        add.type(R.id.et_address_mobile, "13700137000")
        add.findViewById<View>(R.id.lay_address).performClick()
        // The region popup opens on Guangdong, Shenzhen, Nanshan once its areas load.
        waitFor("areas") { popup()?.findViewById<WheelView>(R.id.wv_area)?.current() == "Nanshan" }
        val pop = popup()!!
        assertEquals("Guangdong", pop.findViewById<WheelView>(R.id.wv_province).current())
        pop.findViewById<WheelView>(R.id.wv_province).pick("Zhejiang")
        // Choosing a province reloads cities and areas; Zhejiang's first area is Xihu.
        waitFor("cities") { pop.findViewById<WheelView>(R.id.wv_area).current() == "Xihu" }
        pop.findViewById<WheelView>(R.id.wv_area).pick("Binjiang")
        pop.findViewById<View>(R.id.btn_confirm).performClick()
        // The confirmed region shows as province, city and area joined by spaces.
        assertEquals("Zhejiang Hangzhou Binjiang", add.text(R.id.tv_address))
        add.type(R.id.et_address, "No. 8 Jiangnan Road")
        // rb_no saves the address as non-default, defaultAddress 0.
        add.findViewById<RadioButton>(R.id.rb_no).performClick()
        add.findViewById<View>(R.id.tv_add_address_enter).performClick()
        waitFor("saved") { add.isFinishing }
        assertEquals(app.getString(R.string.certificat_success), lastToast())
        val saved = addresses().single { it.name == "Carol" }
        assertEquals(listOf("Zhejiang", "Hangzhou", "Binjiang", "No. 8 Jiangnan Road", 0),
            listOf(saved.province, saved.city, saved.county, saved.detailAddress, saved.defaultAddress))
        assertEquals(AddAddressActivity.KEY_RESULT_CODE, shadowOf(add).resultCode)
        // The result hands back the saved address, matched by refNo.
        assertEquals(saved.refNo, shadowOf(add).resultIntent.getParcelableExtra<UserAddressModel>("key_result_data")!!.refNo)
    }

    @Test
    fun j33EditsAnAddressKeepingItsRegion() {
        val alice = addresses().single()
        val edit = Robolectric.buildActivity(AddAddressActivity::class.java,
            Intent().putExtra(AddAddressActivity.KEY_ADDRESS_DATA, alice)).setup().get()
        assertTrue(edit.shownTexts().contains(app.getString(R.string.edit_address)))
        assertEquals("Guangdong Shenzhen Nanshan", edit.text(R.id.tv_address))
        edit.type(R.id.et_address_name, "Alice Wang")
        edit.findViewById<View>(R.id.tv_add_address_enter).performClick()
        waitFor("saved") { edit.isFinishing }
        // Only the name changes; every other field, region included, stays as it was.
        assertEquals(alice.copy(name = "Alice Wang"), addresses().single())
    }

    @Test
    fun j33EachInputCheckToasts() {
        val add = Robolectric.buildActivity(AddAddressActivity::class.java).setup().get()
        val enter = add.findViewById<View>(R.id.tv_add_address_enter)
        // Each entry pairs a field and its value with the toast a click gives before that field is
        // filled: empty form gives the name hint, then an empty mobile, then the 7-digit "1370013"
        // fails the phone check, then the missing region is reported, after which "Road" is typed
        // as detail.
        val checks = listOf(
            R.id.et_address_name to "Carol" to R.string.hint_address_name,
            R.id.et_address_mobile to "1370013" to R.string.edit_mobile,
            R.id.et_address_mobile to "13700137000" to R.string.phone_verify_failed,
            R.id.et_address to "Road" to R.string.please_choose_address)
        // The click and toast come first and the typing after, so each message belongs to the
        // state before its own field is filled.
        for ((field, message) in checks) {
            enter.performClick()
            assertEquals(app.getString(message), lastToast())
            add.type(field.first, field.second)
        }
        add.findViewById<View>(R.id.lay_address).performClick()
        waitFor("areas") { popup()?.findViewById<WheelView>(R.id.wv_area)?.current() == "Nanshan" }
        popup()!!.findViewById<View>(R.id.btn_confirm).performClick()
        enter.performClick()
        assertEquals(app.getString(R.string.edit_address_hint), lastToast()) // "Road": shorter than 5
        // Nothing was saved, so only Alice's address remains.
        assertEquals(1, addresses().size)
    }

    @Test
    fun j34ManagesInvoices() {
        // B Ltd is added as upType 1 beside the seeded A Ltd.
        addInvoice(1, "B Ltd")
        // Type 0 opens the list with delete buttons and an add button.
        val list = Robolectric.buildActivity(InvoiceActivity::class.java, Intent().putExtra(InvoiceActivity.KEY_TYPE, 0)).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_invoice)
        waitFor("rows") { rv.row("B Ltd") != null && rv.row("A Ltd") != null }
        assertTrue(rv.row("A Ltd")!!.shownTexts().containsAll(listOf(app.getString(R.string.invoice_special), "91440300MA5EXAMPLE")))
        assertTrue(rv.row("B Ltd")!!.shownTexts().contains(app.getString(R.string.invoice_ordinary)))
        rv.row("A Ltd")!!.findViewById<View>(R.id.tv_delete).performClick()
        confirmPopup(app.getString(R.string.please_confrim_delete_invoice))
        waitFor("deleted") { rv.row("A Ltd") == null }
        assertEquals(app.getString(R.string.delete_success), lastToast())
        // Only B Ltd is left on the server.
        assertEquals(listOf("B Ltd"), invoices().map { it.rise })
        assertEquals(app.getString(R.string.add_invoice), list.text(R.id.tv_invoice_enter))
        list.findViewById<View>(R.id.tv_invoice_enter).performClick()
        assertEquals(AddInvoiceActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        (1..4).forEach { addInvoice(0, "C$it Ltd") } // five: no more may be added
        // A fresh screen is opened so it loads all five invoices.
        val full = Robolectric.buildActivity(InvoiceActivity::class.java, Intent().putExtra(InvoiceActivity.KEY_TYPE, 0)).setup().get()
        waitFor("five") { full.findViewById<RecyclerView>(R.id.rv_invoice).invoices().size == 5 }
        // With five invoices the add button is hidden.
        assertEquals(View.GONE, full.findViewById<View>(R.id.tv_invoice_enter).visibility)
    }

    @Test
    fun j34PicksAnInvoiceForAnOrder() {
        addInvoice(1, "B Ltd")
        val product = runBlocking { productApi.loadProductInfo(111).data!! }
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get() // a product page's place
        // gotoActivity records the order screen's start on host, which then builds it from that
        // intent.
        ConfirmOrderActivity.gotoActivity(host, arrayListOf<ProductCheckSpecModel>(), product, addresses().single(), 1)
        val confirm = Robolectric.buildActivity(ConfirmOrderActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        confirm.findViewById<View>(R.id.ll_invoice).performClick()
        val asked = shadowOf(confirm).nextStartedActivityForResult
        // The order screen opens the invoice list with type 1, for picking.
        assertEquals(1, asked.intent.getIntExtra(InvoiceActivity.KEY_TYPE, 0))
        val pick = Robolectric.buildActivity(InvoiceActivity::class.java, asked.intent).setup().get()
        val rv = pick.findViewById<RecyclerView>(R.id.rv_invoice)
        waitFor("rows") { rv.row("B Ltd") != null }
        // In picking mode the button confirms a choice and rows hide their delete buttons.
        assertEquals(app.getString(R.string.nor_confirm), pick.text(R.id.tv_invoice_enter))
        assertEquals(View.GONE, rv.row("A Ltd")!!.findViewById<View>(R.id.tv_delete).visibility)
        // The first row starts checked; checking another row unchecks it.
        assertEquals(listOf(true, false), rv.invoices().map { it.check })
        rv.row("B Ltd")!!.findViewById<View>(R.id.lay_check).performClick()
        assertEquals(listOf(false, true), rv.invoices().map { it.check })
        pick.findViewById<View>(R.id.tv_invoice_enter).performClick()
        assertTrue(pick.isFinishing)
        assertEquals(InvoiceActivity.RESULT_CODE, shadowOf(pick).resultCode)
        // Feeds the picked result back to the order screen as the system would.
        shadowOf(confirm).receiveResult(asked.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        assertEquals(app.getString(R.string.invoice_out), confirm.text(R.id.tv_invoice))

        // the invoice picked is deleted meanwhile: the list opens with its first row checked, the one confirm returns
        runBlocking { userApi.deleteInvoice(invoices().single { it.rise == "B Ltd" }.id) }
        // Reopened after B Ltd is gone, the list has one row, checked.
        confirm.findViewById<View>(R.id.ll_invoice).performClick()
        val again = Robolectric.buildActivity(InvoiceActivity::class.java, shadowOf(confirm).nextStartedActivityForResult.intent).setup().get()
        waitFor("rows") { again.findViewById<RecyclerView>(R.id.rv_invoice).row("A Ltd") != null }
        assertEquals(listOf(true), again.findViewById<RecyclerView>(R.id.rv_invoice).invoices().map { it.check })
    }

    @Test
    fun j35AddsInvoiceTitlesOfBothTypesAndChecksTheFields() {
        // rb_no saves upType 1 and rb_yes upType 0.
        for ((button, upType) in listOf(R.id.rb_no to 1, R.id.rb_yes to 0)) {
            val add = Robolectric.buildActivity(AddInvoiceActivity::class.java).setup().get()
            add.findViewById<RadioButton>(button).performClick()
            add.findViewById<View>(R.id.tv_invoice_add).performClick()
            // An empty head is refused first, then an empty tax code.
            assertEquals(app.getString(R.string.edit_invoice_head), lastToast())
            add.type(R.id.et_invoice_head, "Type $upType Ltd")
            add.findViewById<View>(R.id.tv_invoice_add).performClick()
            assertEquals(app.getString(R.string.edit_invoice_code), lastToast())
            add.type(R.id.et_invoice_code, "9144$upType")
            add.type(R.id.et_invoice_note, "note $upType")
            add.findViewById<View>(R.id.tv_invoice_add).performClick()
            waitFor("saved") { add.isFinishing }
            assertEquals(app.getString(R.string.certificat_success), lastToast())
            val saved = invoices().single { it.rise == "Type $upType Ltd" }
            // Type, tax code and remarks are saved as typed.
            assertEquals(listOf(upType, "9144$upType", "note $upType"), listOf(saved.upType, saved.dutyParagraph, saved.remarks))
            // the label chosen is the one the list shows
            assertEquals(add.findViewById<RadioButton>(button).text.toString(),
                app.getString(if (upType == 0) R.string.invoice_special else R.string.invoice_ordinary))
        }
    }

    // --- helpers

    private fun user() = runBlocking { userApi.getUserInfo().data!! }
    /**
     * Fails with a null pointer error if the server returns no data or no list.
     */
    private fun addresses() = runBlocking { userApi.loadAddress().data!!.list!! }
    private fun invoices() = runBlocking { userApi.getInvoice().data!!.list!! }

    private fun addAddress(name: String, mobile: String) = runBlocking {
        // The address goes to the API as the Gson tree of the model, with both numeric flags 0, so
        // it is not the default.
        userApi.postAddress(com.raltadex.distribution.ext.gson.toJsonTree(
            UserAddressModel(name, mobile, "Beijing", "Beijing", "Chaoyang", "", "No. 2 Jianguo Road", 0, 0)).asJsonObject)
    }

    private fun addInvoice(upType: Int, rise: String) = runBlocking {
        userApi.addInvoice(JsonObject().apply {
            // The tax code is derived from the title, so "B Ltd" gets "9111B Ltd".
            addProperty("upType", upType); addProperty("rise", rise); addProperty("dutyParagraph", "9111$rise"); addProperty("remarks", "")
        })
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The view followed by all its descendants, depth first, each parent before its children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** The picker's wheels, shown over the screen. */
    private fun Activity.wheels() = window.decorView.all().filterIsInstance<WheelView>()
    /**
     * Takes the last matching shown text in tree order, the one added latest.
     */
    private fun Activity.clickText(s: String) = window.decorView.all().filterIsInstance<TextView>().last { it.text == s && it.isShown }.performClick()
    /**
     * Treats the wheel's first child as the group of item TextViews.
     */
    private fun WheelView.items() = (getChildAt(0) as ViewGroup).let { l -> (0 until l.childCount).map { l.getChildAt(it) as TextView } }
    /**
     * Null when currentItem is outside the item list.
     */
    private fun WheelView.current() = items().getOrNull(currentItem)?.text?.toString()
    private fun WheelView.pick(s: String) = items().first { it.text == s }.performClick()

    /**
     * Only rows currently laid out are searched, so a row off screen returns null.
     */
    private fun RecyclerView.row(text: String): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it.shownTexts().contains(text) }

    private fun RecyclerView.chipChecked(text: String) =
        row(text)!!.all().filterIsInstance<TextView>().first { it.text == text }.currentTextColor == Color.WHITE

    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.addresses() = (adapter as BaseQuickAdapter<UserAddressModel, *>).data.toList()
    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.invoices() = (adapter as BaseQuickAdapter<InvoiceModel, *>).data.toList()

    /**
     * Only a showing popup counts; a dismissed one gives null.
     */
    private fun popup(): View? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView
    private fun latestPopupTexts() = popup()?.shownTexts() ?: emptyList()

    private fun confirmPopup(question: String) {
        val pop = popup()!!
        assertTrue(pop.shownTexts().contains(question))
        // Checks the question first so the wrong popup is never confirmed.
        pop.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { true }
    }
}

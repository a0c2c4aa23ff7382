/*
 * Drives the app's browsing screens as a guest under Robolectric and checks what each screen shows
 * and which screen each tap asks for. The top-level helpers take the intent the application
 * recorded last and build a real activity from it, so a test can follow the app from one screen to
 * the next. Each test first waits for an asynchronously loaded list to reach a known row count,
 * then asserts its texts, taps rows and checks the recorded intent's target class and extras.
 * nextIntent pops the recorded start, so every tap that starts a screen needs exactly one
 * nextIntent-based check; a skipped check leaves a stale intent for the next one.
 */
package com.raltadex.distribution

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.raltadex.distribution.page.allstorelist.AllStoreListActivity
import com.raltadex.distribution.page.allstorelist.StoreAdapter
import com.raltadex.distribution.page.allstorelist.StoreFragment
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import com.raltadex.distribution.page.groupbuylist.GroupBuyListActivity
import com.raltadex.distribution.page.groupbuylist.GroupBuyListFragment
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.industrialbeltlist.IndustrialBeltActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.searchrecord.SearchRecordActivity
import com.raltadex.distribution.page.searchstore.SearchStoreListActivity
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import com.raltadex.distribution.page.tabhome.TabClassifyFragment
import com.raltadex.distribution.page.tabhome.TabHomeFragment
import com.raltadex.distribution.page.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// --- helpers of the browsing tests

/** The next activity the app asked for, from any of its contexts. */
internal fun nextIntent(): Intent =
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: throw AssertionError("nothing started")

/** Checks that the app asked for [type] last and starts it with the app's intent, as the system would. */
internal fun <T : Activity> opened(type: Class<T>, intent: Intent = nextIntent()): T {
    // A null component, as from an implicit intent, compares null with the class name and fails
    // here rather than in buildActivity.
    assertEquals(type.name, intent.component?.className)
    // setup() runs the whole create, start and resume sequence, so the returned activity has its
    // views laid out and its first loads started.
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Starts [type] the way a caller of the app does: [open] is the caller's own start call. */
internal fun <T : Activity> launched(type: Class<T>, open: (Context) -> Unit): ActivityController<T> {
    // A bare Activity serves as the caller's context, so the app's own start helper runs unchanged
    // and its start is recorded on the application shadow that nextIntent reads.
    open(Robolectric.buildActivity(Activity::class.java).setup().get())
    val intent = nextIntent()
    assertEquals(type.name, intent.component?.className)
    // The controller is returned rather than the activity, so a caller can still drive pause,
    // resume or destroy.
    return Robolectric.buildActivity(type, intent).setup()
}

/**
 * Shorthand for tests that only read views and never drive the lifecycle.
 */
internal fun <T : Activity> startedBy(type: Class<T>, open: (Context) -> Unit): T = launched(type, open).get()

/** The first shown text of every data row. */
internal fun RecyclerView.rowTitles(): List<String> =
    (0 until (adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size).map { row(it).shownTexts().first() }

/** Waits until the view shows [texts] (a changed list shows after the next layout). */
internal fun View.shows(texts: List<String>) = waitFor("$texts") { shownTexts() == texts }

/** Waits until the list holds [n] data rows. */
internal fun RecyclerView.waitRows(n: Int) =
    waitFor("$n rows") { (adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size == n }

/**
 * A tab with a custom view matches only on that view's texts: a custom view lacking the title
 * gives false, not a fallback to the tab text. The tab text is compared only when there is no
 * custom view. first throws when no tab matches.
 */
internal fun TabLayout.select(title: String) {
    (0 until tabCount).map { getTabAt(it)!! }.first { it.customView?.shownTexts()?.contains(title) ?: (it.text == title) }.select()
}

/**
 * Only fragments held directly by the activity's manager are searched, so nested pages must be
 * reached through their parent's childFragmentManager, as j10 does. Throws when no fragment passes
 * pick.
 */
internal fun <T : Fragment> FragmentActivity.fragment(type: Class<T>, pick: (T) -> Boolean = { true }): T =
    supportFragmentManager.fragments.filterIsInstance(type).first(pick)

/** A finger pulling the view's content down by a third of the screen (pull to refresh). */
internal fun View.pullDown() {
    // All three events share one down time and event time, so they read as a single gesture at x =
    // 50 going from y = 10 to y = 300.
    val t = SystemClock.uptimeMillis()
    // The DOWN comes first because a gesture has to begin with it; the MOVE and UP both sit at
    // 300, so the release happens at the pulled position.
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f))
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
}

/**
 * The seeded stand-in and a guest with no search history. The app keeps its preferences in
 * objects made once per JVM, so one test's login and history would otherwise reach the next.
 */
internal fun fresh() {
    // Runs first so the logout and the history clearing below act on the reseeded data.
    server.reset()
    App.app.logout()
    // Empties the kept search words, so j12 starts with no history on either tab.
    com.raltadex.distribution.config.SearchStore.clearSearchRecord(-1)
}

/** Checks the screen the app asked for last and the extras it passed. */
internal fun assertOpened(type: Class<*>, vararg extras: Pair<String, Any>) {
    // Pops the record, so consecutive calls check consecutive taps.
    val intent = nextIntent()
    assertEquals(type.name, intent.component?.className)
    // The key is the failure message, so a failing check names the extra. Values compare with
    // equals on boxed types, so 2L matches a Long extra but not an Int 2. extras!! fails if the
    // intent carries no extras.
    for ((key, value) in extras) assertEquals(key, value, intent.extras!!.get(key))
}

/** J9-J15: browsing the catalogue as a guest, from the home tab. */
@RunWith(AppTestRunner::class)
class BrowseTest {

    /**
     * Runs before every test, so each starts logged out against freshly seeded data.
     */
    @Before
    fun seed() = fresh()

    private fun home(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The safe calls let the wait keep polling while the view or its adapter is not there yet;
        // the seeded feed holds 10 products.
        waitFor("home feed") { main.findViewById<RecyclerView>(R.id.rv_recommend_product)?.adapter?.itemCount == 10 }
        // Both lists load on their own, so each gets its own wait before any test reads rows.
        waitFor("quality stores") { main.findViewById<RecyclerView>(R.id.quality_shops_rv).adapter?.itemCount == 2 }
        return main
    }

    @Test
    fun j9_homeTabShowsEverySectionAndOpensItsScreens() {
        val main = home()
        val texts = main.shownTexts()
        assertTrue(texts.containsAll(listOf("首页", "Women", "Men", "Home", "Humen", "Jinjiang", "全部", "今日爆款", "新品推荐",
            "Group tee", "￥15", "Shop A", "We make everyday clothes.", "Shop B", "T-shirt", "soft   cheap", "￥17.9~19.9", "Cotton socks")))
        // Rows 0 to 8 of the belt list are belts and row 9 is the entry for the full list, which
        // the taps below rely on.
        assertFalse("a 10th belt is cut (9 + all)", texts.contains("Shishi"))
        val belts = main.findViewById<RecyclerView>(R.id.rv_feature_list)
        belts.row(1).performClick()
        // Mode 0 carries a belt id; row 1 is the belt with id 2.
        assertOpened(ProductListActivity::class.java, "KEY_MODE" to 0, "KEY_ID" to 2L)
        // The last row leads to the full belt screen and carries no checked extras.
        belts.row(9).performClick()
        assertOpened(IndustrialBeltActivity::class.java)
        main.findViewById<RecyclerView>(R.id.rv_feature_grid).row(1).performClick()
        // Mode 3 carries the grid entry's own title as content instead of an id.
        assertOpened(ProductListActivity::class.java, "KEY_MODE" to 3, "KEY_CONTENT" to "新品推荐")
        main.findViewById<View>(R.id.ll_group_buy).performClick()
        assertOpened(GroupBuyListActivity::class.java)
        main.findViewById<RecyclerView>(R.id.rv_recommend_product).row(3).performClick()
        // Row 3 of the feed is product 104.
        assertOpened(ProductDetailActivity::class.java, "KEY_PRODUCT_ID" to 104L)
        main.findViewById<RecyclerView>(R.id.quality_shops_rv).row(1).performClick()
        assertOpened(StoreDetailActivity::class.java, "KEY_STORE_ID" to 6L)
        main.findViewById<View>(R.id.tv_store_see_mall).performClick()
        assertOpened(AllStoreListActivity::class.java)
        main.findViewById<View>(R.id.rl_search).performClick()
        assertOpened(SearchRecordActivity::class.java)
    }

    @Test
    fun j10_categoryTabShowsSubCategoriesAndSortsItsGrid() {
        val main = home()
        // Category pages are child fragments of TabHomeFragment, so the page for category A id 2
        // is picked from its child manager.
        main.findViewById<TabLayout>(R.id.tb).select("Men")
        val page = main.fragment(TabHomeFragment::class.java).childFragmentManager.fragments
            .filterIsInstance<TabClassifyFragment>().first { it.requireArguments().getLong("KEY_CATEGORY_A_ID") == 2L }.requireView()
        val grid = page.findViewById<RecyclerView>(R.id.rv_product)
        // Waits for the first sub-category's two products before reading the grid.
        waitFor("shirts") { grid.adapter!!.itemCount == 2 }
        assertEquals(listOf("Shirts", "Trousers"), page.findViewById<TabLayout>(R.id.tl_category_b).shownTexts())
        assertEquals(listOf("Oxford shirt", "Cotton socks"), grid.rowTitles())
        page.findViewById<View>(R.id.ll_order_sales).performClick()
        // Sorting by sales reverses the default order; sorting by profit below restores it.
        waitFor("by sales") { grid.rowTitles() == listOf("Cotton socks", "Oxford shirt") }
        page.findViewById<View>(R.id.ll_order_profit).performClick()
        waitFor("by profit") { grid.rowTitles() == listOf("Oxford shirt", "Cotton socks") }
        // Switching the sub-category tab reloads the grid with that category's products.
        page.findViewById<TabLayout>(R.id.tl_category_b).select("Trousers")
        waitFor("trousers") { grid.rowTitles() == listOf("Chinos", "Linen pants") }
        // Row 1 of the trousers grid is Linen pants; its buy button opens product 110 just as a
        // row tap would.
        grid.row(1).findViewById<View>(R.id.btn_buy).performClick()
        assertOpened(ProductDetailActivity::class.java, "KEY_PRODUCT_ID" to 110L)
    }

    @Test
    fun j11_searchResultsSortAndOpenAProduct() {
        // Mode 1 is a keyword search, the same mode the search screen passes in j12.
        val list = startedBy(ProductListActivity::class.java) { ProductListActivity.startActivity(it, 1, "dress") }
        val rv = list.findViewById<RecyclerView>(R.id.rv_product)
        rv.waitRows(2)
        assertEquals(listOf("Summer dress", "Silk dress"), rv.rowTitles())
        // A row shows its category, a tag, the price, the sold count and a second price together.
        assertTrue(rv.row(0).shownTexts().containsAll(listOf("Women", "new", "￥59.9", "已售80件", "￥40")))
        list.findViewById<View>(R.id.ll_order_profit).performClick()
        waitFor("by profit") { rv.rowTitles() == listOf("Silk dress", "Summer dress") }
        rv.row(0).performClick()
        // After the profit sort, row 0 is Silk dress, product 108.
        assertOpened(ProductDetailActivity::class.java, "KEY_PRODUCT_ID" to 108L)
    }

    @Test
    fun j12_searchKeepsHistoryPerTabAndOpensResults() {
        // The controller is kept so pause().resume() can make the screen reload its history.
        val screen = Robolectric.buildActivity(SearchRecordActivity::class.java).setup()
        val search = screen.get()
        val keyword = search.findViewById<EditText>(R.id.et_search)
        val history = search.findViewById<RecyclerView>(R.id.rv_record)
        fun find(word: String) {
            keyword.setText(word)
            search.findViewById<View>(R.id.tv_search).performClick()
        }
        // An empty keyword gives a toast and starts nothing; peekNextStartedActivity checks this
        // without popping the record.
        find("")
        assertEquals("请输入搜索内容", lastToast())
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        for (word in listOf("shirt", "dress")) {
            find(word)
            assertOpened(ProductListActivity::class.java, "KEY_MODE" to 1, "KEY_CONTENT" to word)
        }
        // History is read again only after the screen resumes; the newest word comes first.
        screen.pause().resume()
        history.shows(listOf("dress", "shirt"))
        // Row 1 is the older word, shirt, and tapping it repeats that search.
        history.row(1).performClick()
        assertOpened(ProductListActivity::class.java, "KEY_MODE" to 1, "KEY_CONTENT" to "shirt")

        // The store tab changes the hint and keeps its own history, which is empty so far.
        search.findViewById<TabLayout>(R.id.tl).select("店铺")
        assertEquals("搜索店铺", keyword.hint)
        history.shows(emptyList<String>())
        find("ltd")
        // opened pops the store search intent and builds that screen; its rows are checked after
        // the history steps.
        val stores = opened(SearchStoreListActivity::class.java)
        screen.pause().resume()
        history.shows(listOf("ltd"))
        // Deleting clears only the store tab's history; the product tab still lists both words.
        search.findViewById<View>(R.id.img_delete_record).performClick()
        history.shows(emptyList<String>())
        search.findViewById<TabLayout>(R.id.tl).select("商品")
        history.shows(listOf("dress", "shirt"))

        val rows = stores.findViewById<RecyclerView>(R.id.store_rv)
        rows.waitRows(3)
        // Three stores match "ltd"; rows 1 and 0 of other lists agree that Shop B is store 6.
        assertEquals(listOf("Shop A", "Shop B", "Shop C"), rows.rowTitles())
        assertTrue(rows.row(1).shownTexts().containsAll(listOf("主营行业：Home goods", "所在地区：Hangzhou", "Kitchen and table goods.")))
        rows.row(1).performClick()
        assertOpened(StoreDetailActivity::class.java, "KEY_STORE_ID" to 6L)
    }

    @Test
    fun j13_allBeltsArePagedAndOpenTheirProducts() {
        val belts = startedBy(IndustrialBeltActivity::class.java) { it.startActivity(Intent(it, IndustrialBeltActivity::class.java)) }
        val rv = belts.findViewById<RecyclerView>(R.id.rv_industrial)
        // The first page holds 10 belts.
        rv.waitRows(10)
        // Reaching for position 10, one past the first page, is what the test relies on to load
        // the second page, which brings the list to 12.
        rv.row(10)
        rv.waitRows(12)
        assertEquals("Gurao industrial belt", rv.row(11).shownTexts().first())
        assertTrue(rv.row(11).shownTexts().contains("Guangdong  Shantou"))
        rv.row(11).performClick()
        // Row 11 is the 12th belt, id 12, opened in mode 0 like a belt on the home tab.
        assertOpened(ProductListActivity::class.java, "KEY_MODE" to 0, "KEY_ID" to 12L)
    }

    @Test
    fun j14_storesByIndustryRefreshAndOpenStoresAndGoods() {
        val all = startedBy(AllStoreListActivity::class.java) { it.startActivity(Intent(it, AllStoreListActivity::class.java)) }
        // Industry tabs come from a load, so the count is awaited before their texts are read.
        waitFor("industries") { all.findViewById<TabLayout>(R.id.tl_industry).tabCount == 2 }
        assertEquals(listOf("Apparel", "Home goods"), all.findViewById<TabLayout>(R.id.tl_industry).shownTexts())
        // The page for industry 1 lists Shop A and Shop C.
        val page = all.fragment(StoreFragment::class.java) { it.requireArguments().getLong("KEY_INDUSTRY_ID") == 1L }.requireView()
        val rv = page.findViewById<RecyclerView>(R.id.store_rv)
        rv.waitRows(2)
        assertEquals(listOf("Shop A", "Shop C"), rv.rowTitles())
        assertTrue(rv.row(0).shownTexts().containsAll(listOf("We make everyday clothes.", "Cotton socks", "Wool scarf", "Chinos")))
        // smpv_2 in row 0 is a product preview of Shop A; it opens product 106 rather than the
        // store.
        rv.row(0).findViewById<View>(R.id.smpv_2).performClick()
        assertOpened(ProductDetailActivity::class.java, "KEY_PRODUCT_ID" to 106L)
        rv.row(1).performClick()
        assertOpened(StoreDetailActivity::class.java, "KEY_STORE_ID" to 8L)
        // Two rounds check that the list refreshes again after a first refresh.
        repeat(2) {
            // Holds the current list object; a refresh counts as done once the adapter holds a
            // different one, compared by identity.
            val shown = (rv.adapter as StoreAdapter).data
            rv.scrollToPosition(0)
            // The pull only takes effect once the list cannot scroll further up.
            waitFor("top") { !rv.canScrollVertically(-1) }
            page.findViewById<View>(R.id.srl).pullDown()
            waitFor("refresh ${it + 1}") { (rv.adapter as StoreAdapter).data !== shown }
        }
    }

    @Test
    fun storesByIndustryTakeAFailedRefreshAndPageAgain() {
        // With 11 stores the first page fills at 10, so the list has a second page to ask for.
        repeat(9) { server.openShop(1, 0) } // 11 apparel stores: a page of 10 and one more
        val all = startedBy(AllStoreListActivity::class.java) { it.startActivity(Intent(it, AllStoreListActivity::class.java)) }
        waitFor("industries") { all.findViewById<TabLayout>(R.id.tl_industry).tabCount == 2 }
        val page = all.fragment(StoreFragment::class.java) { it.requireArguments().getLong("KEY_INDUSTRY_ID") == 1L }.requireView()
        val rv = page.findViewById<RecyclerView>(R.id.store_rv)
        rv.waitRows(10)
        // Lets pending loads finish so the snapshot below is the first page's list.
        settle()
        val shown = (rv.adapter as StoreAdapter).data
        // Only the next request fails, so the second pull goes through.
        server.failNext()
        page.findViewById<View>(R.id.srl).pullDown() // a refresh that fails
        settle()
        page.findViewById<View>(R.id.srl).pullDown() // and one more pull
        // A refresh still works after one has failed.
        waitFor("refresh after a failed one") { (rv.adapter as StoreAdapter).data !== shown }
        settle()
        server.failNext()
        // The big scroll reaches the end of the list, which asks for page 2 while that request
        // fails.
        rv.scrollBy(0, 100_000) // the end asks for page 2, which fails
        settle()
        // Moving up by 10 and then down again reaches the end a second time, so page 2 is asked
        // for once more and the 11th store arrives.
        rv.scrollBy(0, -10)
        rv.scrollBy(0, 100_000) // and asks again
        rv.waitRows(11)
    }

    @Test
    fun j15_groupBuysRunningAndUpcomingOpenTheirDetail() {
        val list = startedBy(GroupBuyListActivity::class.java) { it.startActivity(Intent(it, GroupBuyListActivity::class.java)) }
        // The running list is the fragment whose KEY_IS_START is true; the upcoming one has it
        // false.
        val running = list.fragment(GroupBuyListFragment::class.java) { it.requireArguments().getBoolean("KEY_IS_START") }.requireView()
        val rv = running.findViewById<RecyclerView>(R.id.rv_group_buy)
        rv.waitRows(2)
        assertEquals(listOf("Group tee", "Group pan"), rv.rowTitles())
        assertTrue(rv.row(0).shownTexts().containsAll(listOf("￥15", "已拼12pcs，还差38pcs成团", "距结束")))
        // The group buy ends 72 hours out, so the countdown reads 72:00:00 or, a few seconds on,
        // 71:59:5x; the pattern takes both.
        assertTrue(rv.row(0).findViewById<TextView>(R.id.pb_time).text.matches(Regex("7[12]:\\d\\d:\\d\\d"))) // ends in 3 days
        // Row 1 has reached its group size and still takes orders.
        assertTrue(rv.row(1).shownTexts().contains("已成团   可继续下单"))
        rv.row(1).findViewById<View>(R.id.btn_buy).performClick()
        assertOpened(GroupBuyDetailActivity::class.java, "KEY_PRODUCT_ID" to 202L)

        // Tab 1 brings up the upcoming fragment, which loads its own list.
        list.findViewById<TabLayout>(R.id.tab_group_buy).getTabAt(1)!!.select()
        val upcoming = list.fragment(GroupBuyListFragment::class.java) { !it.requireArguments().getBoolean("KEY_IS_START") }.requireView()
        val next = upcoming.findViewById<RecyclerView>(R.id.rv_group_buy)
        next.waitRows(1)
        assertTrue(next.row(0).shownTexts().containsAll(listOf("Group hoodie", "距开始")))
        // An upcoming group buy cannot be bought yet, so its button is disabled.
        assertFalse(next.row(0).findViewById<View>(R.id.btn_buy).isEnabled)

        // The title bar's right text opens the rules page in the web screen with a relative URL.
        list.findViewById<TextView>(R.id.right_title).performClick()
        assertOpened(WebActivity::class.java, "KEY_TITLE_TEXT" to "拼采规则", "KEY_URL" to "/rule")
    }
}

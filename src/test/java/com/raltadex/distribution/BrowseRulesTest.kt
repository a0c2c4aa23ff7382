/*
 * Robolectric tests that start real activities against server and the data map standIn, change
 * that data or stop the server partway, and check what the screens show. Loads finish
 * asynchronously, so each step is followed by waitFor polling until the screen reflects it, and
 * settle() separates phases. The return of the network is driven through the ConnectivityManager
 * shadow, either by calling its registered network callbacks or by sending the connectivity
 * broadcast.
 */
package com.raltadex.distribution

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.raltadex.distribution.ext.NetChangedMessage
import com.raltadex.distribution.ext.NetUtils
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.more.get
import com.raltadex.distribution.more.set
import com.raltadex.distribution.more.standIn
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.searchrecord.SearchRecordActivity
import com.raltadex.distribution.page.searchstore.SearchStoreListActivity
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import com.raltadex.distribution.page.tabhome.TabClassifyFragment
import com.raltadex.distribution.page.tabhome.TabHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The rules the browsing jobs rest on: list modes, paging, search history, store states. */
@RunWith(AppTestRunner::class)
class BrowseRulesTest {

    @Before
    fun seed() = fresh()

    /**
     * Starts the list through the open callback and returns the activity together with its product
     * RecyclerView.
     */
    private fun productList(open: (android.content.Context) -> Unit): Pair<ProductListActivity, RecyclerView> {
        val list = startedBy(ProductListActivity::class.java, open)
        return list to list.findViewById(R.id.rv_product)
    }

    @Test
    fun homeOpenedOfflineLoadsOnceTheNetworkComesBack() {
        server.stop() // no backend: every load of the home tab fails
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("network error") { lastToast() == main.getString(R.string.nor_net_err) }
        // The failed loads are settled before the server is reset, so the two stores can come only
        // from the reload the network callback starts.
        settle()
        server.reset() // the backend is back, and the system tells the app's network callback
        networkBack()
        waitFor("quality stores") { main.findViewById<RecyclerView>(R.id.quality_shops_rv)?.adapter?.itemCount == 2 }
    }

    /** The system tells the app's network callback that the network is back. */
    private fun networkBack() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        .networkCallbacks.forEach { it.onAvailable(null) }

    @Test
    fun categoryPagesFollowTheirTabsWhenTheCategoriesChange() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tb)
        waitFor("categories") { tabs.tabCount == 4 }
        (standIn["catA"] as MutableList<*>).removeAt(0) // the shop drops Women
        networkBack()
        waitFor("new categories") { tabs.tabCount == 3 }
        tabs.select("Men")
        val pages = main.findViewById<ViewPager>(R.id.vp_home)
        waitFor("Men and Home pages") { pages.shownTexts().containsAll(listOf("Shirts", "Kitchen")) }
        assertFalse(pages.shownTexts().contains("Dresses"))
    }

    @Test
    fun aCategoryGridPagesOnAfterAShortTabAndAsksAgainForAFailedPage() {
        // all eleven goods on sale under Men / Trousers, one more than a page; Shirts has none
        fun allUnderTrousers() = (standIn["products"] as Map<*, *>).values.forEach { it!!["catA"] = 2L; it["catB"] = 22L }
        allUnderTrousers()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("categories") { main.findViewById<TabLayout>(R.id.tb).tabCount == 4 }
        main.findViewById<TabLayout>(R.id.tb).select("Men")
        val page = main.fragment(TabHomeFragment::class.java).childFragmentManager.fragments
            .filterIsInstance<TabClassifyFragment>().first { it.requireArguments().getLong("KEY_CATEGORY_A_ID") == 2L }.requireView()
        val subTabs = page.findViewById<TabLayout>(R.id.tl_category_b)
        waitFor("sub-categories") { subTabs.tabCount == 2 }
        settle() // Shirts: an empty first page, the last one
        subTabs.select("Trousers")
        val grid = page.findViewById<RecyclerView>(R.id.rv_product)
        // Ten rows are one full page, so the eleventh good needs a second request.
        grid.waitRows(10)
        server.stop() // the next page fails
        grid.scrollBy(0, 100_000)
        waitFor("network error") { lastToast() == main.getString(R.string.nor_net_err) }
        settle()
        server.reset()
        // This runs again after the reset because the retried page must still find all eleven
        // goods under Trousers.
        allUnderTrousers()
        // Scrolling back a little and then to the end again is what asks once more for the page
        // that failed.
        grid.scrollBy(0, -50) // back a little, and to the end again
        grid.scrollBy(0, 100_000)
        grid.waitRows(11)
    }

    @Test
    fun theSystemsNetworkBroadcastTellsTheNewNetworkType() {
        val types = mutableListOf<NetUtils.NetType?>()
        val sub = RxBus.register<NetChangedMessage>().subscribe { types += it.type }
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        for (network in listOf(null, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))) { // offline, then Wi-Fi
            connectivity.setActiveNetworkInfo(network)
            @Suppress("DEPRECATION")
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // Lets the main looper deliver the broadcast before the next network state is set.
            waitFor { true }
        }
        sub.dispose()
        // Only WIFI is expected: the broadcast sent with no active network posts no message.
        assertEquals(listOf(NetUtils.NetType.WIFI), types)
    }

    @Test
    fun eachProductListModeFiltersByWhatItsCallerPasses() {
        val modes = listOf(
            Triple(0, "", 1L) to listOf("T-shirt", "Cotton socks"), // industrial belt
            Triple(2, "", 3L) to listOf("Silk dress"), // goods of an equity card
            Triple(3, "今日爆款", 0L) to listOf("T-shirt", "Chinos"), // featured label
            Triple(4, "", 1L) to listOf("Silk dress"), // card goods of a category
            Triple(5, "", 7L) to listOf("T-shirt", "Summer dress", "Wool scarf", "Silk dress", "Cotton socks") // supplier
        )
        for ((args, names) in modes) {
            // Each Triple holds the mode, the keyword and the id passed to startActivity.
            val (_, rv) = productList { ProductListActivity.startActivity(it, args.first, args.second, args.third) }
            rv.waitRows(names.size)
            assertEquals("mode ${args.first}", names, rv.rowTitles())
        }
        // Store 6 has the same three goods on both shelves, in a different order. Each shelf shows
        // its own title and hides the sv view.
        for ((shelf, title, names) in listOf(Triple(2, "新品上架", listOf("Tea set", "Chef knife", "Apron")),
                Triple(1, "热销商品", listOf("Chef knife", "Tea set", "Apron")))) {
            val (list, rv) = productList { ProductListActivity.startStoreActivity(it, 6, shelf) }
            rv.waitRows(3)
            assertEquals(names, rv.rowTitles())
            assertTrue(list.shownTexts().contains(title))
            assertEquals(View.GONE, list.findViewById<View>(R.id.sv).visibility)
        }
    }

    @Test
    fun anEmptySearchFallsBackToRecommendedGoodsPagedToTheEnd() {
        val (list, rv) = productList { ProductListActivity.startActivity(it, 1, "zzz") }
        rv.waitRows(10)
        assertTrue(list.shownTexts().containsAll(listOf("没有找到相关商品", "为你推荐", "T-shirt", "soft   cheap")))
        // GridLayoutManager extends LinearLayoutManager, so both checks are needed to prove a
        // plain list.
        assertTrue(rv.layoutManager !is androidx.recyclerview.widget.GridLayoutManager && rv.layoutManager is LinearLayoutManager)
        rv.row(11) // the footer after the header and ten rows asks for the next page
        rv.waitRows(11)
        assertEquals("Apron", rv.row(11).shownTexts().first())
    }

    @Test
    fun homeFeedLoadsMoreWhenScrolledToItsEnd() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("home feed") { main.findViewById<RecyclerView>(R.id.rv_recommend_product)?.adapter?.itemCount == 10 }
        val feed = main.findViewById<RecyclerView>(R.id.rv_recommend_product)
        val sv = main.findViewById<NestedScrollView>(R.id.sv)
        // Scrolling the NestedScrollView to its content's height reaches the feed's end, which
        // must fetch the second page.
        sv.scrollTo(0, sv.getChildAt(0).height)
        waitFor("next page") { feed.adapter!!.itemCount == 11 }
        assertEquals("Apron", feed.getChildAt(10).shownTexts().first())
    }

    @Test
    fun searchHistoryKeepsTheSixNewestOncePerUserAndTab() {
        val screen = Robolectric.buildActivity(SearchRecordActivity::class.java).setup()
        val search = screen.get()
        val history = search.findViewById<RecyclerView>(R.id.rv_record)
        fun find(word: String) {
            search.findViewById<EditText>(R.id.et_search).setText(word)
            search.findViewById<View>(R.id.tv_search).performClick()
        }
        // Eight searches of seven words. a drops out as the seventh newest, and the repeated c
        // neither appears twice nor moves up. nextIntent() takes the screen each search starts.
        for (word in listOf("a", "b", "c", "d", "e", "f", "g", "c")) find(word).also { nextIntent() }
        // History is checked after the screen pauses and resumes.
        screen.pause().resume()
        history.shows(listOf("g", "f", "e", "d", "c", "b"))

        search.findViewById<TabLayout>(R.id.tl).select("店铺")
        find("nothing")
        val stores = opened(SearchStoreListActivity::class.java)
        waitFor("empty result") { stores.shownTexts().contains("没有找到相关店铺") }

        // After logging in as another user, a new search screen shows none of the words searched
        // before.
        loginAs(ALICE)
        val alice = Robolectric.buildActivity(SearchRecordActivity::class.java).setup().get()
        assertEquals(0, alice.findViewById<RecyclerView>(R.id.rv_record).adapter!!.itemCount)
    }

    @Test
    fun aFrozenStoreShowsItsNoticeAndAMissingOneAToast() {
        val frozen = startedBy(StoreDetailActivity::class.java) { StoreDetailActivity.gotoActivity(it, 8) }
        waitFor("store info") { frozen.shownTexts().contains("Shop C") }
        // The frozen store 8 still shows its name, but it shows the empty view and the notice in
        // place of its shelves.
        waitFor("categories") { frozen.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertTrue(frozen.shownTexts().contains("该店铺已冻结"))
        assertFalse(frozen.shownTexts().contains("新品上架"))

        startedBy(StoreDetailActivity::class.java) { StoreDetailActivity.gotoActivity(it, 99) }
        // Store 99 does not exist, and the server's error message reaches the user as a toast.
        waitFor("error toast") { lastToast() == "Store not found" }
    }
}

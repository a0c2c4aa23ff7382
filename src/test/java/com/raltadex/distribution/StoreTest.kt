/*
 * Drives the store detail, company and followed-stores screens against the test server, checking
 * what each shows and which screen and extras each tap opens. Each test launches a screen, runs
 * the main looper until its loads land, then reads views, taps them and checks the next started
 * activity, or reads the server's state back through storeApi. Following is exercised through the
 * UI, which needs a login first, and directly through storeApi, which fills the followed-stores
 * list. Paging is checked on lists longer than ten rows, where scrolling to the end asks for the
 * next page.
 */
package com.raltadex.distribution

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.page.collectionstore.CollectionStoreActivity
import com.raltadex.distribution.page.companyinfo.CompanyInfoActivity
import com.raltadex.distribution.page.companyintroduction.CompanyElegantFragment
import com.raltadex.distribution.page.companyintroduction.CompanyIntroductionActivity
import com.raltadex.distribution.page.companyintroduction.CompanyRichTextFragment
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.image.ImageActivity
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.storedetail.StoreCategoryFragment
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J16-J18: a store, its company, and the stores a user follows. */
@RunWith(AppTestRunner::class)
class StoreTest {

    @Before
    fun seed() = fresh()

    /**
     * Opens the store detail screen for store [id] the way the app does, through gotoActivity;
     * callers take the screen with get(), and j16 also pauses and resumes the returned handle.
     */
    private fun store(id: Long) = launched(StoreDetailActivity::class.java) { StoreDetailActivity.gotoActivity(it, id) }

    /** Whether the stand-in has the logged-in user following store [id]. */
    private fun followed(id: Long) = runBlocking { storeApi.loadStoreInfo(id).data!!.isCollection }

    @Test
    fun j16_storeShowsShelvesAndCategoriesAndFollowToggles() {
        val screen = store(5)
        val shop = screen.get()
        val count = shop.findViewById<TextView>(R.id.tv_store_collection_count)
        // The follow count is the first sign that the store info has arrived; store 5 starts at 88
        // followers, and the follow steps below move it to 89 and back.
        waitFor("store info") { count.text == "88人收藏" }
        val newShelf = shop.findViewById<RecyclerView>(R.id.new_product_rv)
        newShelf.waitRows(8)
        // Row texts come in screen order: the price first, then the earning amount.
        assertEquals(listOf("￥17.9", "赚￥22"), newShelf.row(0).shownTexts())
        assertEquals(listOf("￥9.9", "赚￥10"), shop.findViewById<RecyclerView>(R.id.sell_well_rv).row(0).shownTexts())
        val tabs = shop.findViewById<TabLayout>(R.id.tl_category)
        // The first tab, 全部, comes before the store's two categories, Women and Men.
        waitFor("categories") { tabs.tabCount == 3 }
        assertEquals(listOf("全部", "Women", "Men"), tabs.shownTexts())
        assertTrue(shop.shownTexts().containsAll(listOf("Shop A", "We make everyday clothes.", "收藏", "新品上架", "热销商品")))
        // Picks, among the category pages, the one built with category id 0, which the first tab
        // lists.
        val all = shop.fragment(StoreCategoryFragment::class.java) { it.requireArguments().getLong("KEY_CATEGORY_ID") == 0L }
        val goods = all.requireView().findViewById<RecyclerView>(R.id.product_rv)
        goods.waitRows(8)
        assertEquals("Cotton socks", goods.row(0).shownTexts().first())
        goods.row(0).performClick()
        // Tapping a product opens its detail with that product's id, 111 for the first row here.
        assertOpened(ProductDetailActivity::class.java, "KEY_PRODUCT_ID" to 111L)
        shop.findViewById<View>(R.id.tv_store_new_shelf_more).performClick()
        // The new-shelf more link opens the product list in mode 6 for this store, id 5, with
        // shelf type 2; these values are what the two screens pass between them.
        assertOpened(ProductListActivity::class.java, "KEY_MODE" to 6, "KEY_ID" to 5L, "KEY_SHELF_TYPE" to 2)
        shop.findViewById<View>(R.id.ll_title).performClick()
        // The title row leads to the store's company, id 50 for store 5.
        assertOpened(CompanyInfoActivity::class.java, "KEY_COMPANY_ID" to 50L)

        val follow = shop.findViewById<View>(R.id.ll_collection)
        // As a guest, a follow tap sends the user to the login screen instead of changing the
        // count.
        follow.performClick()
        assertOpened(LoginActivity::class.java)
        loginAs(ALICE)
        // Pausing and resuming the screen plays the return from the login screen, so the next tap
        // is made by a logged-in user.
        screen.pause().resume()
        follow.performClick()
        // A follow adds one to the shown count and switches the label; followed() then reads the
        // state back from the server rather than trusting the screen.
        waitFor("followed") { count.text == "89人收藏" }
        assertEquals("已收藏", shop.findViewById<TextView>(R.id.tv_collection).text)
        assertTrue(followed(5))
        // A second tap on the same view unfollows: the count falls back to 88 and the server's
        // flag turns false.
        follow.performClick()
        waitFor("unfollowed") { count.text == "88人收藏" }
        assertEquals("收藏", shop.findViewById<TextView>(R.id.tv_collection).text)
        assertEquals(false, followed(5))
    }

    /**
     * A store with 11 products and ten rows to a page: the first load shows rows 0 to 9, and
     * scrolling to the end fetches page 2 with the last one. After that last page, a sort change
     * must start paging again from page 1 rather than staying at the end.
     */
    @Test
    fun aCategoryPagesAgainAfterItsLastPageAndASortChange() {
        // The id that server.openShop returns is the store opened here.
        val shop = store(server.openShop(1, 11)).get()
        waitFor("categories") { shop.findViewById<TabLayout>(R.id.tl_category).tabCount == 2 }
        val all = shop.fragment(StoreCategoryFragment::class.java) { it.requireArguments().getLong("KEY_CATEGORY_ID") == 0L }.requireView()
        val goods = all.findViewById<RecyclerView>(R.id.product_rv)
        goods.waitRows(10)
        // A scroll far beyond the list's length lands on its end, which is what asks for the next
        // page.
        goods.scrollBy(0, 100_000)
        goods.waitRows(11) // the last page
        // Sorting by price reloads the category from its first page, so the list drops back to 10
        // rows.
        all.findViewById<View>(R.id.ll_order_price).performClick()
        goods.waitRows(10) // a full first page in the new order
        goods.scrollToPosition(0)
        // Waits until the list is back at its top, so the large scroll below travels to the end
        // again; 11 rows then proves paging resumed after the earlier last page.
        waitFor("top") { !goods.canScrollVertically(-1) }
        goods.scrollBy(0, 100_000)
        goods.waitRows(11)
    }

    /**
     * Walks from store 6's title row to its company page, the business-license popup, the four-tab
     * introduction and the photo viewer, then checks that an unknown company id ends in an error
     * toast.
     */
    @Test
    fun j17_companyInfoIntroductionAndGallery() {
        val shop = store(6).get()
        waitFor("store info") { shop.findViewById<TextView>(R.id.tv_store_name).text == "Shop B" }
        shop.findViewById<View>(R.id.ll_title).performClick()
        val info = opened(CompanyInfoActivity::class.java)
        waitFor("company") { info.findViewById<TextView>(R.id.tv_company_name).text == "B Ltd" }
        assertTrue(info.shownTexts().containsAll(listOf("Hangzhou", "Home goods")))
        info.findViewById<View>(R.id.ll_business_license).performClick()
        // The license shows in a popup window over the company page, not in a new activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        info.findViewById<View>(R.id.ll_company_introduction).performClick()
        val intro = opened(CompanyIntroductionActivity::class.java)
        assertEquals(listOf("公司介绍", "企业资质", "企业服务", "企业风采"), intro.findViewById<TabLayout>(R.id.introduction_tl).shownTexts())
        val introduction = intro.fragment(CompanyRichTextFragment::class.java)
        // Kept to compare against later: the introduction's WebView as first created.
        val page = introduction.requireView().findViewById<WebView>(R.id.wv)
        // The introduction HTML reaches the WebView through loadDataWithBaseURL, so its data is
        // searched for a known sentence.
        waitFor("introduction") { shadowOf(page).lastLoadDataWithBaseURL?.data?.contains("Kitchen and table goods.") == true }
        val tabs = intro.findViewById<TabLayout>(R.id.introduction_tl)
        for (i in 1..3) tabs.getTabAt(i)!!.select() // page by page, as a swipe goes: the introduction's view is dropped
        val photos = intro.fragment(CompanyElegantFragment::class.java).requireView().findViewById<RecyclerView>(R.id.company_elegant_rv)
        photos.waitRows(4)
        // Row 2 is the third of four photos, hence the indicator 3/4; the viewer gets all four
        // image addresses in KEY_IMG_DATA, not just the one tapped.
        photos.row(2).performClick()
        val viewer = opened(ImageActivity::class.java)
        assertEquals(4, viewer.intent.getStringArrayListExtra("KEY_IMG_DATA")!!.size)
        assertEquals("3/4", viewer.findViewById<TextView>(R.id.tv_page_indicate).text)
        assertEquals(4, viewer.findViewById<RecyclerView>(R.id.tab_rv).adapter!!.itemCount)
        for (i in 2 downTo 0) tabs.getTabAt(i)!!.select() // and comes back, loading again
        // Passes only once the fragment has a new WebView, not the dropped one kept in page, and
        // that new view has loaded the introduction again.
        waitFor("introduction again") {
            introduction.view?.findViewById<WebView>(R.id.wv)?.takeIf { it !== page }
                ?.let { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Kitchen and table goods.") } == true
        }

        // Company 99 does not exist on the server, so the page shows the server's error message as
        // a toast.
        startedBy(CompanyInfoActivity::class.java) { CompanyInfoActivity.gotoActivity(it, 99) }
        waitFor("error toast") { lastToast() == "Company not found" }
    }

    /**
     * Follows stores 6 and then 5 through storeApi, opens the main screen at position 3, reaches
     * the followed-stores list from there and checks its rows and that a row opens its store.
     */
    @Test
    fun j18_followedStoresOpenFromTheMeTab() {
        loginAs(ALICE)
        runBlocking {
            // collectionStatus 0 is the value sent here to follow a shop.
            for (id in listOf(6L, 5L)) storeApi.storeCollection(JsonObject().apply { addProperty("shopId", id); addProperty("collectionStatus", 0) })
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(MainActivity.KEY_POSITION, 3)).setup().get()
        main.findViewById<View>(R.id.lay_collection).performClick()
        val list = opened(CollectionStoreActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.collection_store_rv)
        rv.waitRows(2)
        // Shop B, store 6, is listed before Shop A, store 5.
        assertEquals(listOf("Shop B", "Shop A"), rv.rowTitles())
        // A row shows the store's weekly new count, description, industry, sales and region, each
        // with its label text.
        assertTrue(rv.row(0).shownTexts().containsAll(listOf("2 本周上新", "Kitchen and table goods.", "主营行业：Home goods", "销量：87", "所在地区：Hangzhou")))
        rv.row(1).performClick()
        // Row 1 is Shop A, so its store screen gets id 5.
        assertOpened(StoreDetailActivity::class.java, "KEY_STORE_ID" to 5L)
    }

    /**
     * Eleven followed stores fill one page of ten and one of one; the page-2 request is made to
     * fail, and the footer must offer a retry that loads it.
     */
    @Test
    fun followedStoresTakeAFailedPageAgain() {
        loginAs(ALICE)
        runBlocking {
            // Each openShop call gives a new shop id, so eleven distinct shops are followed.
            repeat(11) { storeApi.storeCollection(JsonObject().apply { addProperty("shopId", server.openShop(2, 0)); addProperty("collectionStatus", 0) }) }
        }
        val list = Robolectric.buildActivity(CollectionStoreActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.collection_store_rv)
        rv.waitRows(10)
        // No request may be under way when failNext is set, or the failure would land on an
        // earlier request instead of the page-2 one.
        settle()
        server.failNext()
        // Position 10 comes right after rows 0 to 9, so it is the footer view.
        val footer = rv.row(10) as TextView // shown, it asks for page 2, which fails
        waitFor("failed page") { footer.text == "加载失败，点击重试" }
        footer.performClick()
        rv.waitRows(11)
    }
}

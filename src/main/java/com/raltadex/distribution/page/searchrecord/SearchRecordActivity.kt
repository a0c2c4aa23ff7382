/*
 * Lets the user search products or stores, each picked by a tab, and shows that tab's saved
 * keywords as wrapping tags. initViews builds the tag list, the two tabs with Int tags and the
 * search and delete buttons. showRecord runs on resume and on each tab selection and loads the
 * keywords stored for the selected tab. Tapping a tag or the search button ends in navigation,
 * which opens the list screen that matches the selected tab. The selected tab's tag is the state
 * that every action reads.
 */
package com.raltadex.distribution.page.searchrecord

import android.graphics.Typeface
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.config.SearchStore
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.searchstore.SearchStoreListActivity
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_search_record.*

class SearchRecordActivity : BaseMvpActivity<SearchRecordPresenter>() {

    override val presenter by lazy { SearchRecordPresenter(coroutineContext, this) }

    override val layoutRes = R.layout.activity_search_record

    // Read once, lazily. If there is no user, user?.userId.toString() gives "null", so records are
    // kept under that key.
    private val user by lazy { App.app.userInfo }

    // Tab tags: 2 = products, 1 = stores
    private val onTabSelectedListener by lazy {
        object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A missing or non-Int tag casts to null, which skips both the refresh and the
                // hint change.
                val type = tab?.tag as? Int

                if (type != null) {
                    showRecord()
                    // Only the product tag gets the product hint; any other Int tag gets the store
                    // hint.
                    et_search.hint =
                        if (type == SearchStore.PRODUCT_SEARCH) App.app.getString(R.string.search_hint) else App.app.getString(
                            R.string.search_store_hint
                        )
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {

        rv_record.apply {
            // Row direction with FLEX_START places tags left to right and wraps them onto new
            // lines.
            layoutManager =
                FlexboxLayoutManager(this@SearchRecordActivity, FlexDirection.ROW).apply {
                    justifyContent = JustifyContent.FLEX_START
                }

            adapter = searchRecordAdapter.apply {
                setOnItemClickListener { adapter, view, position ->
                    val keyword = data[position]

                    et_search.apply {
                        setText(keyword)
                        // Moves the cursor to the end of the text just set; keyword.length is
                        // always a valid index here.
                        setSelection(keyword.length)
                    }
                    navigation(keyword)
                }
            }
        }

        tl.apply {
            // The listener is detached during the rebuild and re-added once both tabs exist, so it
            // is never registered twice. The first added tab is selected before the listener is
            // attached, so onResume's showRecord loads its list instead.
            removeOnTabSelectedListener(onTabSelectedListener)
            removeAllTabs()

            val productTab = newTab()
            productTab.customView = com.raltadex.distribution.widget.SearchTab(obtainContext()).apply {
                text = App.app.getString(R.string.product)
            }
            // This Int tag is what every other method reads to choose the search type.
            productTab.tag = SearchStore.PRODUCT_SEARCH
            addTab(productTab)

            val storeTab = newTab()
            storeTab.customView = com.raltadex.distribution.widget.SearchTab(obtainContext()).apply {
                text = App.app.getString(R.string.store)
            }
            storeTab.tag = SearchStore.STORE_SEARCH
            addTab(storeTab)

            addOnTabSelectedListener(onTabSelectedListener)
        }
        // Clears only the selected tab's records, then reloads the now empty list.
        img_delete_record.setOnClickListener {
            (tl.getTabAt(tl.selectedTabPosition)?.tag as? Int)?.let { SearchStore.clearSearchRecord(it) }
            showRecord()
        }

        tv_search.setOnClickListener {
            val keyword = et_search.text.toString()

            // Nothing is saved or opened for an empty keyword; the toast shows only when its text
            // resource is not empty.
            if (keyword.isEmpty()) {
                val input = App.app.getString(R.string.search_edit_empty)
                if (input.isNotEmpty()) {
                    CommonUtils.showToast(App.app, input)
                }
                return@setOnClickListener
            }

            tl.apply {
                // return@apply leaves only this block, so without a tag the keyword is neither
                // saved nor searched.
                val type = getTabAt(selectedTabPosition)?.tag as? Int ?: return@apply
                SearchStore.setRecentSearch(user?.userId.toString(), keyword, type)
                navigation(keyword)
            }
        }
    }

    private val hotSearchAdapter by lazy { SearchTagAdapter() }

    private val searchRecordAdapter by lazy { SearchTagAdapter() }

    override fun onResume() {
        super.onResume()
        showRecord()
    }

    fun showRecord() {
        tl.apply {
            // Because apply is inline, this return leaves showRecord itself.
            val type = getTabAt(selectedTabPosition)?.tag as? Int ?: return
            // The stored list is shown in reverse order, so stored [a, b, c] appears as c, b, a.
            searchRecordAdapter.setNewData(
                SearchStore.getRecentSearch(
                    user?.userId.toString(),
                    type
                ).reversed()
            )
        }
    }

    fun navigation(keyword: String) {
        tl.apply {
            // A tag matching neither constant opens nothing.
            when (getTabAt(selectedTabPosition)?.tag as? Int ?: return@apply) {
                SearchStore.STORE_SEARCH -> SearchStoreListActivity.gotoActivity(obtainContext(), keyword)
                SearchStore.PRODUCT_SEARCH -> ProductListActivity.startActivity(obtainContext(), ProductListActivity.SEARCH_MODE, keyword)
            }
        }
    }

    fun renderHotSearchList(searchKeyWordList: List<String>) {
        hotSearchAdapter.setNewData(searchKeyWordList)
    }

    // Puts each keyword string into tv_keyword of the item_search_tag layout.
    class SearchTagAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_tag) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_keyword, item)
        }
    }

    // Makes both normal and selected tabs bold and supplies Typeface.DEFAULT_BOLD.
    class MyTypefaceProvider : QMUITabSegment.TypefaceProvider {
        override fun isNormalTabBold(): Boolean {
            return true
        }

        override fun isSelectedTabBold(): Boolean {
            return true
        }

        override fun getTypeface(): Typeface? {
            return Typeface.DEFAULT_BOLD
        }
    }
}

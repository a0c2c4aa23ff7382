/*
 * Shows a paged list of stores whose shop name matches a search string passed in through the
 * launching Intent. The activity builds the RecyclerView and adapter, then asks the presenter for
 * the first page. The presenter calls back refreshList, renderMoreList or loadError, and the
 * activity turns each returned page's size into the adapter's load-more state. Scrolling to the
 * end calls presenter.loadMoreData, and tapping a row opens the detail page for that store's id.
 */
package com.raltadex.distribution.page.searchstore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.statusBarHeight
import com.raltadex.distribution.page.allstorelist.StoreModel
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import com.raltadex.distribution.widget.EmptyType
import com.raltadex.distribution.widget.EmptyView

class SearchStoreListActivity : BaseMvpActivity<SearchStoreListPresenter>(), Page<StoreModel> {
    override val layoutRes: Int = R.layout.activity_search_store_list
    /**
     * Created on first access, which also reads searchContent from the intent, so the search
     * string is fixed for the life of this presenter.
     */
    override val presenter: SearchStoreListPresenter by lazy {
        SearchStoreListPresenter(searchContent, this.coroutineContext, this)
    }

    private val searchStoreAdapter: SearchStoreAdapter by lazy { SearchStoreAdapter() }

    /**
     * Holds the value that gotoActivity put under KEY_SEARCH_CONTENT, read once when first needed.
     */
    private val searchContent by lazy { intent.getStringExtra(KEY_SEARCH_CONTENT) }

    override fun initViews(savedInstanceState: Bundle?) {
        val llHead = findViewById<LinearLayout>(R.id.ll_head)
        // The top padding pushes the header below the status bar. The bottom padding is 10dp
        // converted to pixels and rounded, so at density 3.0 it is 30.5, which truncates to 30 px.
        llHead.setPadding(0, statusBarHeight, 0, (App.app.resources.displayMetrics.density * 10 + 0.5f).toInt())
        llHead.setOnClickListener { finish() }

        val storeRv = findViewById<RecyclerView>(R.id.store_rv)
        storeRv.layoutManager = LinearLayoutManager(obtainContext())

        with(searchStoreAdapter) {
            this.emptyView = EmptyView(obtainContext(), EmptyType.SEARCH_STORE)
            // Fires when the list is scrolled to its end. The presenter then requests whatever
            // page its counter currently points to.
            setOnLoadMoreListener({ presenter.loadMoreData() }, storeRv)
            // The position indexes the adapter's current data, which holds every page loaded so
            // far.
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position: Int ->
                val store = data[position]
                StoreDetailActivity.gotoActivity(obtainContext(), store.storeId)
            }
        }
        storeRv.adapter = searchStoreAdapter
        val dividerItemDecoration = DividerItemDecoration(obtainContext(), DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(App.app, R.drawable.divider)!!)
        storeRv.addItemDecoration(dividerItemDecoration)
        // The first page is requested only after the adapter is attached, so the callback always
        // has a list to fill.
        presenter.refreshData()
    }

    override fun refreshList(list: List<StoreModel>) {
        searchStoreAdapter.run {
            setNewData(list)
            // A short page means no more results. With a PAGE_SIZE of 10, a reply of 7 stores ends
            // paging, and an empty reply shows the EmptyView and ends paging as well.
            if (list.size < Setting.PAGE_SIZE) {
                this.loadMoreEnd()
            }
        }
    }

    override fun renderMoreList(list: List<StoreModel>) {
        searchStoreAdapter.run {
            addData(list)
            // A full page keeps paging open. If the results total exactly a multiple of PAGE_SIZE,
            // the next request returns a short or empty page, and that call ends paging.
            if (list.size < Setting.PAGE_SIZE) {
                this.loadMoreEnd()
            } else {
                this.loadMoreComplete()
            }
        }
    }

    override fun loadError() {
        // Marks the load-more footer as failed. The same call is made when the first-page refresh
        // fails.
        searchStoreAdapter.loadMoreFail()
    }

    class SearchStoreAdapter :
        BaseQuickAdapter<StoreModel, BaseViewHolder>(R.layout.item_search_store) {
        /**
         * A null item leaves the row's views unbound.
         */
        override fun convert(helper: BaseViewHolder, item: StoreModel?) {
            item?.let {
                with(helper) {
                    setText(R.id.tv_name, it.storeName)
                        .setText(
                            R.id.tv_new_product_count,
                            String.format(App.app.getString(R.string.new_shelf_desc), it.weekAdd)
                        )
                        .setText(
                            R.id.tv_industry,
                            String.format(App.app.getString(R.string.industry_desc), it.industryName)
                        )
                        .setText(
                            R.id.tv_sale,
                            String.format(App.app.getString(R.string.sale_count), it.salesNum)
                        )
                        .setText(
                            R.id.tv_region,
                            String.format(App.app.getString(R.string.region_desc), it.region)
                        )
                        .setText(R.id.tv_content, it.companyProfile)
                }
                // Loads the company logo with a circular crop into the header image of the same
                // row.
                GlideApp.with(mContext)
                    .load(it.companyLogo)
                    .circleCrop()
                    .into(helper.getView<ImageView>(R.id.iv_header))
            }
        }
    }

    companion object {
        private const val KEY_SEARCH_CONTENT = "KEY_SEARCH_CONTENT"
        /**
         * Starts this screen, passing the search string under KEY_SEARCH_CONTENT.
         */
        fun gotoActivity(context: Context, searchContent: String) {
            val intent = Intent(context, SearchStoreListActivity::class.java)
            intent.putExtra(KEY_SEARCH_CONTENT, searchContent)
            context.startActivity(intent)
        }
    }
}

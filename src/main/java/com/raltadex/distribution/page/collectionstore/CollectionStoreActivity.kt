/*
 * Shows the stores in a paged RecyclerView list. initViews wires the list and then asks the
 * presenter for the first page. The presenter answers through the Page callbacks: refreshList
 * replaces the rows, renderMoreList appends rows, and loadError marks a failed load. Any page with
 * fewer than Setting.PAGE_SIZE items ends paging, so the adapter stops asking for more.
 */
package com.raltadex.distribution.page.collectionstore

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.page.allstorelist.StoreModel
import com.raltadex.distribution.page.storedetail.StoreDetailActivity

import kotlinx.android.synthetic.main.activity_collection_store.*

class CollectionStoreActivity : BaseMvpActivity<CollectionStorePresenter>(), Page<StoreModel> {

    // 收藏店铺列表界面

    override val presenter: CollectionStorePresenter by lazy { CollectionStorePresenter(coroutineContext, this) }

    override val layoutRes = R.layout.activity_collection_store

    // One instance is shared by initViews and all Page callbacks, so every page lands in the same
    // data list.
    private val collectionStoreAdapter by lazy { CollectionStoreAdapter() }

    override fun initViews(savedInstanceState: Bundle?) {
        collection_store_rv.layoutManager = LinearLayoutManager(obtainContext())

        // The listener is bound to collection_store_rv. Scrolling near the end calls
        // presenter.loadMoreData, which answers through renderMoreList or loadError.
        collectionStoreAdapter.setOnLoadMoreListener({
            presenter.loadMoreData()
        }, collection_store_rv)

        collectionStoreAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val storeModel = collectionStoreAdapter.data[position]
            StoreDetailActivity.gotoActivity(obtainContext(), storeModel.storeId)
        }

        collection_store_rv.adapter = collectionStoreAdapter

        collection_store_rv.addItemDecoration(DividerItemDecoration(obtainContext(), DividerItemDecoration.VERTICAL))

        // Runs after the adapter is attached, so the first page has a list to render into.
        presenter.refreshList()
    }

    override fun refreshList(list: List<StoreModel>) {
        collectionStoreAdapter.setNewData(list)
        // With a PAGE_SIZE of 10 and 7 results, paging ends at once. A full first page leaves
        // load-more enabled.
        if (list.size < Setting.PAGE_SIZE) {
            collectionStoreAdapter.loadMoreEnd()
        }
    }

    override fun renderMoreList(list: List<StoreModel>) {
        collectionStoreAdapter.addData(list)

        if (list.size < Setting.PAGE_SIZE) {
            collectionStoreAdapter.loadMoreEnd()
        } else {
            collectionStoreAdapter.loadMoreComplete()
        }
    }

    override fun loadError() {
        // Marks the pending load-more as failed.
        collectionStoreAdapter.loadMoreFail()
    }

}

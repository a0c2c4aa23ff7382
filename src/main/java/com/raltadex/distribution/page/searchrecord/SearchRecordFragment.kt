/*
 * Shows one search type's recent keywords for the current user as wrapping tags, backed by
 * SearchStore. getInstance puts the type in the arguments. showRecord rereads the store on resume,
 * on each visibility-hint change and after a clear. Tapping a tag writes that keyword back to the
 * store.
 */
package com.raltadex.distribution.page.searchrecord

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseFragment
import com.raltadex.distribution.config.SearchStore
import com.raltadex.distribution.page.user.UserInfoModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class SearchRecordFragment : BaseFragment() {

    override val layoutRes = R.layout.fragment_search_record


    /**
     * Read once on first use; when it is null, the userId.toString() calls below produce the
     * string "null" as the user key.
     */
    private val user: UserInfoModel? by lazy { App.app.userInfo }

    private val searchRecordAdapter: SearchRecordActivity.SearchTagAdapter by lazy {
        SearchRecordActivity.SearchTagAdapter()
    }

    private val searchType by lazy {
        // Only a missing arguments bundle falls back to product search; a bundle without the key
        // gives getInt's default of 0.
        arguments?.getInt(KEY_SEARCH_TYPE) ?: SearchStore.PRODUCT_SEARCH
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rvRecord = requireView().findViewById<RecyclerView>(R.id.rv_record)
        val flexboxLayoutManager = FlexboxLayoutManager(
            obtainContext(),
            FlexDirection.ROW
        )
        // Row direction with FLEX_START packs tags left to right and wraps them onto new lines.
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        rvRecord.layoutManager = flexboxLayoutManager
        searchRecordAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val data = searchRecordAdapter.data
                // The position indexes the adapter's current list, which showRecord fills in
                // reversed store order.
                val keyWord = data[position]
                //存储到搜索记录
                SearchStore.setRecentSearch(user?.userId.toString(), keyWord, searchType)
            }
        rvRecord.adapter = searchRecordAdapter

        //搜索记录删除
        requireView().findViewById<ImageView>(R.id.img_delete_record).setOnClickListener {
            // Clears by type alone, without a user id, then reloads so the emptied list shows at
            // once.
            SearchStore.clearSearchRecord(searchType)
            showRecord()
        }
    }

    override fun onResume() {
        super.onResume()
        showRecord()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        showRecord()
    }

    private fun showRecord(){
        // Reversed so that the entry the store lists last is shown first.
        val recentSearch = SearchStore.getRecentSearch(user?.userId.toString(), searchType).reversed()
        searchRecordAdapter.setNewData(recentSearch)
    }

    companion object{
        private const val KEY_SEARCH_TYPE = "KEY_SEARCH_TYPE"

        fun getInstance(type: Int) : SearchRecordFragment{
            val searchRecordFragment = SearchRecordFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_SEARCH_TYPE, type)
            searchRecordFragment.arguments = bundle
            return searchRecordFragment
        }
    }

}

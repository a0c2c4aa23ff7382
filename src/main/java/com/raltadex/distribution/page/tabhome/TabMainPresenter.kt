/*
 * Backs the home tab fragment: each public method launches a coroutine in the presenter's scope,
 * calls one remote API and, on success, hands the unwrapped result to a render method on the view.
 * On failure it shows the response's info text as a toast when that text is not empty. The
 * recommended-product feed is paged through the shared currentPage counter, which refresh resets
 * and a successful page advances.
 */
package com.raltadex.distribution.page.tabhome

import com.raltadex.distribution.App
import com.raltadex.distribution.api.getProductParams
import com.raltadex.distribution.api.otherApi
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class TabMainPresenter(mainContext: CoroutineContext, view: TabMainFragment) : BasePresenter<TabMainFragment>(mainContext, view) {
    /**
     * Next page to request for the recommended feed; it starts at 1 and changes only on refresh or
     * a successful load, so a failed load asks for the same page again.
     */
    private var currentPage = 1

    // 获取产业带
    fun loadIndustrialBelt() {
        launch {
            val data = productApi.loadIndustrialBelt()
            when {
                data.success -> data.data!!.list!!.let {
                    view.renderIndustrialBelt(it)
                }
                else -> {
                    data.info.toString().let { if (it.isNotEmpty()) CommonUtils.showToast(App.app, it) }
                }
            }
        }
    }

    // 获取优选商品
    fun loadRecommendFeatureProduct() {
        launch {
            val data = productApi.loadFeatureGridProduct()
            when {
                data.success -> data.data!!.list!!.let {
                    view.renderRecommend(it)
                }
                else -> {
                    data.info.toString().let { if (it.isNotEmpty()) CommonUtils.showToast(App.app, it) }
                }
            }
        }
    }

    // 下拉刷新推荐商品
    fun refreshRecommendProduct() {
        // Reset happens before retrieveData builds its parameters, so after pages 1 to 3 have
        // loaded the counter goes from 4 back to 1.
        currentPage = 1
        retrieveData {
            view.refreshList(it)
        }
    }

    // 上拉加载获取更多推荐商品
    fun loadMoreRecommendProduct() {
        retrieveData {
            view.renderMoreList(it)
        }
    }

    // 请求参数在启动协程前按当前页码生成
    private inline fun retrieveData(crossinline success: (List<ProductModel>) -> Unit) {
        // Parameters are captured before launching, so two calls made before a response arrives
        // both request the same page.
        val map = getProductParams(pageIndex = currentPage, isCare = true, sellPoint = "1")
        launch {
            val data = productApi.productList(map)
            when {
                data.success -> {
                    // Incremented before the callback runs, so once page 1 succeeds the next load
                    // asks for page 2.
                    currentPage++
                    success(data.data!!.list!!)
                }
                else -> {
                    data.info.toString().let { if (it.isNotEmpty()) CommonUtils.showToast(App.app, it) }
                    // Unlike the other loaders, a failed page also notifies the view through
                    // loadError.
                    view.loadError()
                }
            }
        }
    }

    // 获取首页轮播图
    fun loadBanner() {
        launch {
            val data = otherApi.homeBanner()
            when {
                data.success -> data.data!!.list!!.let {
                    view.renderBanner(it)
                }
                else -> {
                    data.info.toString().let { if (it.isNotEmpty()) CommonUtils.showToast(App.app, it) }
                }
            }
        }
    }

    // 获取优选商家
    fun loadQualityStore() {
        launch {
            val data = storeApi.loadQualityStore()
            when {
                // Here the whole data payload, not a list inside it, goes to the view.
                data.success -> data.data!!.let {
                    view.renderQualityStore(it)
                }
                else -> {
                    data.info.toString().let { if (it.isNotEmpty()) CommonUtils.showToast(App.app, it) }
                }
            }
        }
    }
}

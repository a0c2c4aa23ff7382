/*
 * Loads pages of bought products into the poster list and falls back to recommended products when
 * the first bought page is empty. Both lists share one page counter: refresh calls reset it to 1,
 * and success callbacks advance it only after a page arrives. Each fetch runs in a coroutine
 * launched on this presenter. Results are wrapped as typed multi-item models and handed to the
 * view. On failure, any server message is toasted and the view shows its error state.
 */
package com.raltadex.distribution.page.poster

import com.raltadex.distribution.App
import com.raltadex.distribution.api.getProductParams
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class PosterPresenter(mainContext: CoroutineContext, view: PosterActivity) :
    BasePresenter<PosterActivity>(mainContext, view) {
    /**
     * Next page to request for whichever list is showing, starting at 1. For example, after a
     * refresh loads page 1 it becomes 2, so the next load-more asks for page 2.
     */
    var currentPage = 1

    fun refreshBoughtProduct() {
        currentPage = 1
        retrieveBoughtData {
            if (it.isEmpty()) {
                view.showEmpty()
                // An empty first page of bought products switches the screen to recommendations,
                // which resets the counter again.
                refreshRecommendProduct()
            } else {
                currentPage++
                view.refreshList(it)
            }
        }
    }

    /**
     * The crossinline callback runs inside the launched coroutine, only on a successful response;
     * failures never reach it.
     */
    private inline fun retrieveBoughtData(crossinline success: (List<PosterMultiItemModel>) -> Unit) {
        launch {
            val params = JsonObject()
            params.addProperty("pageIndex", currentPage)
            params.addProperty("pageSize", Setting.PAGE_SIZE)
            val wrapper = orderApi.loadBoughtProduct(params)

            if (wrapper.success) {
                val list = wrapper.data!!.list!!
                // item type 1: bought product
                val data = list.map {
                    // Bought items are shown with the advised price as their working price.
                    it.tempPrice = it.advisePrice
                    PosterMultiItemModel(PosterMultiItemModel.BOUGHT_PRODUCT,
                        PosterBoughtModel(it))
                }
                success(data)
            } else {
                val info = wrapper.info.toString()
                if (!info.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
                view.loadError()
            }
        }
    }

    internal fun refreshRecommendProduct() {
        currentPage = 1
        retrieveRecommendData {
            currentPage++
            view.refreshList(it)
        }
    }

    private inline fun retrieveRecommendData(crossinline success: (List<PosterMultiItemModel>) -> Unit) {
        launch {
            val params = getProductParams(sort = 1, pageIndex = currentPage, isCare = true)
            val wrapper = productApi.productList(params)
            if (wrapper.success) {
                val list = wrapper.data!!.list!!
                // item type 2: recommended product
                val data =
                    list.map {
                        PosterMultiItemModel(PosterMultiItemModel.RECOMMEND_PRODUCT,
                            PosterRecommendModel(it))
                    }
                success(data)
            } else {
                val info = wrapper.info.toString()
                if (!info.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
                view.loadError()
            }
        }
    }


    /**
     * The counter is not reset here, so this continues from the last loaded bought page.
     */
    fun loadMoreBoughtProduct() {
        retrieveBoughtData {
            if (it.isNotEmpty()) {
                // An empty page leaves the counter unchanged, so a later call asks for the same
                // page again.
                currentPage++
            }
            view.renderMoreList(it)
        }
    }

    /**
     * Pages on from the counter left by the last recommendation load.
     */
    fun loadMoreRecommendProduct() {
        retrieveRecommendData {
            if (it.isNotEmpty()) {
                currentPage++
            }
            view.renderMoreList(it)
        }
    }
}

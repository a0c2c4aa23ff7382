/*
 * Runs the card-list and card-order requests in coroutines launched on the presenter's context,
 * then reports the results to the BuyCardActivity view. On success, each request hands the
 * response data to a view callback. On failure, it shows the response's info text as a toast only
 * when that text is non-empty. In both cases it then closes the view's dialog.
 */
package com.raltadex.distribution.page.buycard

import com.raltadex.distribution.App
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BuyCardPresenter(mContext: CoroutineContext, view: BuyCardActivity) :
        BasePresenter<BuyCardActivity>(mContext, view) {

    fun getCardList(goodsId: Long) {
        launch {
            val response = productApi.getCardList(goodsId)
            if (response.success) {
                view.loadSuccess(response.data!!.list!!)
            } else {
                response.info.toString().let {
                    if (it.isNotEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
            // This runs after either branch, so the dialog closes whether the request succeeded or
            // not.
            view.closeDialog()
        }
    }

    fun orderCard(cardId: Long) {
        launch {
            val jsonObject = JsonObject()
            // The request body is a JSON object holding only the "cardId" property.
            jsonObject.addProperty("cardId", cardId)
            val response = productApi.cardOrder(jsonObject)
            if (response.success) {
                view.loadCardSuccess(response.data!!)
            } else {
                response.info.toString().let {
                    if (it.isNotEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
            view.closeDialog()
        }
    }
}

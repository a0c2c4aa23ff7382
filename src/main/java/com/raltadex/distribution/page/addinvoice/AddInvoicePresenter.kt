/*
 * Sends invoice add and edit requests for AddInvoiceActivity. Each method builds a Gson JsonObject
 * from the form values inside a coroutine started in the presenter's context, then calls the
 * matching userApi endpoint. On success it tells the activity to close through upSuccess;
 * otherwise it toasts the server's info message if there is one.
 */
package com.raltadex.distribution.page.addinvoice

import com.raltadex.distribution.App
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class AddInvoicePresenter(mContext: CoroutineContext, view: AddInvoiceActivity) :
    BasePresenter<AddInvoiceActivity>(mContext, view) {

    /**新增发票*/
    fun addInvoice(upType: Int, rise:String,dutyParagraph:String,remarks:String) {
        launch {
            val obj = JsonObject()
            obj.addProperty("upType", upType)
            obj.addProperty("rise", rise)
            obj.addProperty("dutyParagraph", dutyParagraph)
            obj.addProperty("remarks", remarks)

            val wrapper = userApi.addInvoice(obj)
            if (wrapper.success) {
                view.upSuccess()
            }else{
                // A failed response whose info is null or empty shows nothing and leaves the form
                // open for another attempt.
                wrapper.info?.toString()?.let {
                    if (!it.isNullOrEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }

    /**编辑发票*/
    fun editInvoice(id:Long,upType: Int, rise:String,dutyParagraph:String,remarks:String) {
        launch {
            val obj = JsonObject()
            // The edit body is the add body plus the id of the invoice being changed.
            obj.addProperty("id", id)
            obj.addProperty("upType", upType)
            obj.addProperty("rise", rise)
            obj.addProperty("dutyParagraph", dutyParagraph)
            obj.addProperty("remarks", remarks)

            val wrapper = userApi.editInvoice(obj)
            if (wrapper.success) {
                view.upSuccess()
            }else{
                wrapper.info?.toString()?.let {
                    if (!it.isNullOrEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }
}

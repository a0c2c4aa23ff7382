/*
 * Runs the two partner requests for PartnerApplyActivity in coroutines: a submission sent as a
 * JSON body, and a lookup of the saved application state. Each calls the matching view method on
 * success, otherwise toasts the response info text, and then closes the loading dialog either way.
 */
package com.raltadex.distribution.page.partner

import com.raltadex.distribution.App
import com.raltadex.distribution.api.authApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

//合作伙伴申请
class PartnerApplyPresenter(mContext: CoroutineContext, view: PartnerApplyActivity) : BasePresenter<PartnerApplyActivity>(mContext, view) {

    //加载申请合作伙伴
    fun loadApplyPartner(number: Int, reason: String) {
        launch {
            // The body keys match the serialized names in ApplyModel.
            val json = JsonObject().apply {
                addProperty("estimateDevelo", number)
                addProperty("applyReason", reason)
            }
            val result = authApi.loadApply(json)
            result.takeIf {
                it.success
            }?.also {
                view.applySuccess()
            } ?: run {
                // The toast is skipped only when the info text is empty.
                result.info.toString().takeIf {
                    it.isNotEmpty()
                }?.also {
                    CommonUtils.showToast(App.app, it)
                }
            }
            view.closeDialog()
        }
    }

    //申请状态
    fun applyType(){
        launch {
            val result = userApi.getApplyType()
            result.takeIf {
                it.success
            }?.also {
                // A successful response must carry data; null data throws here before closeDialog
                // runs.
                view.applyTypeSuccess(it.data!!)
            }?: run{
                result.info.toString().takeIf {
                    it.isNotEmpty()
                }?.also {
                    CommonUtils.showToast(App.app, it)
                }
            }
            // Closes the dialog opened in initViews after success or failure.
            view.closeDialog()
        }
    }
}

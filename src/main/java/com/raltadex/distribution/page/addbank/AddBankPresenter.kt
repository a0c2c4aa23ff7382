/*
 * Binds or edits a bank card for the user and requests SMS verification codes, reporting each
 * outcome back to AddBankActivity. Each method launches a coroutine in the presenter's context,
 * awaits one API call, and calls a success or failure callback on the view. On failure, the
 * server's info text is toasted. The view's dialog is closed once the call returns, whichever
 * branch ran.
 */
package com.raltadex.distribution.page.addbank

import com.raltadex.distribution.App
import com.raltadex.distribution.api.authApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.showToast
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AddBankPresenter(
        mContext: CoroutineContext,
        view: AddBankActivity
) : BasePresenter<AddBankActivity>(mContext, view) {

    fun loadVerification(mobile: String){
        launch {
            val wrapper = authApi.getCode(mobile,2)
            if ( wrapper.success ){
                view.sendVerifyCodeSuccess()
            }else{
                view.sendVerifyCodeFailed()
                // The toast is skipped when the info text is empty, so the failure callback is the
                // only feedback in that case.
                wrapper.info.toString().let {if ( it.isNotEmpty() ) App.app.showToast(it) }
            }
            // Placed after both branches so the dialog closes on success and on failure alike.
            view.closeDialog()
        }
    }
    fun loadBankMessage(name: String,
                        idCard: String,
                        bankCode: String,
                        bankName: String,
                        bankWhere: String,
                        mobile: String, validation: String){
        // The card data is sent as a JSON body whose keys are the server's field names, not the
        // parameter names.
        launch {
            val params = JsonObject()
            params.addProperty("fullName",name)
            params.addProperty("idCard",idCard)
            params.addProperty("bankCardNumber",bankCode)
            params.addProperty("parentBanks",bankName)
            params.addProperty("bank",bankWhere)
            params.addProperty("mobileNumber",mobile)
            params.addProperty("code",validation)
            // The entered verification code travels in the same request as the card data.
            val wrapper = userApi.bindBank(params)
            if ( wrapper.success ){
                view.bindSuccess()
            }else{
                wrapper.info.toString().let {if ( it.isNotEmpty() ) App.app.showToast(it) }
            }
            view.closeDialog()
        }
    }
    fun editBankMessage(bankCardId:Long,
                        name: String,
                        idCard: String,
                        bankCode: String,
                        bankName: String,
                        bankWhere: String,
                        mobile: String, validation: String){
        launch {
            val params =JsonObject()
            params.addProperty("bankCardId",bankCardId)
            params.addProperty("fullName",name)
            params.addProperty("idCard",idCard)
            params.addProperty("bankCardNumber",bankCode)
            params.addProperty("parentBanks",bankName)
            params.addProperty("bank",bankWhere)
            params.addProperty("mobileNumber",mobile)
            params.addProperty("code",validation)
            // Editing uses the same bindBank endpoint as adding; the only difference in the body
            // is the extra bankCardId property.
            val wrapper = userApi.bindBank(params)
            if ( wrapper.success ){
                view.bindSuccess()
            }else{
                wrapper.info.toString().let {if ( it.isNotEmpty() ) App.app.showToast(it) }
            }
            // The dialog closes after either branch, as in the other two methods.
            view.closeDialog()
        }
    }


}

/*
 * Launches coroutines that call userApi and pass the results to the MoneyActivity view. All three
 * methods follow one pattern: on success they hand the data to the view, and otherwise they show a
 * toast with the info text on the App context. Every path that returns normally ends with
 * view.closeDialog, so the dialog closes whether the request worked or not. An exception thrown by
 * the call skips closeDialog.
 */
package com.raltadex.distribution.page.money

import com.raltadex.distribution.App
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class MoneyPresenter(mContext: CoroutineContext,view: MoneyActivity) : BasePresenter<MoneyActivity>(mContext, view) {


    fun loadWithdrawal(outCash : Long, bankCardId : Long){
        launch {
            // The request body carries the amount and card id as the JSON properties outCash and
            // bankCardId.
            val param = JsonObject()
            param.addProperty("outCash",outCash)
            param.addProperty("bankCardId",bankCardId)
            val result = userApi.applyMoney(param)
            if(result.success){
                view.loadWithdrawalSuccess()
            }else{
                val s = result.info.toString()
                if(s.isNotEmpty()){
                    CommonUtils.showToast(App.app,s)
                }
            }
            view.closeDialog()
        }
    }

    fun getMoney(){
        launch {
            val result = userApi.getMoneyIncome()
            if(result.success){
                // data is asserted non-null with !!, so a success without data throws before
                // closeDialog runs.
                view.getMoneySuccess(result.data!!)
            }else{
                val s = result.info.toString()
                if(s.isNotEmpty()){
                    CommonUtils.showToast(App.app,s)
                }
            }
            view.closeDialog()
        }
    }

    fun getBankMessage(){
        launch {
            val result = userApi.getBankMessage()
            if(result.success){
                view.getBankMessage(result.data!!)
            }else{
                val s = result.info.toString()
                if(s.isNotEmpty()){
                    CommonUtils.showToast(App.app,s)
                }
            }
            view.closeDialog()
        }
    }
}

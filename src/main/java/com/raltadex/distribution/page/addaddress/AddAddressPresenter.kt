/*
 * Backs the add/edit address screen by running each network call in a coroutine launched from the
 * presenter's context and reporting the result to AddAddressActivity. Every method follows one
 * pattern: call an API, hand the data to a view callback on success, or show the response's info
 * text as a toast when it is non-empty, then call view.closeDialog on both branches.
 */
package com.raltadex.distribution.page.addaddress

import com.raltadex.distribution.App
import com.raltadex.distribution.api.otherApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils.showToast
import com.raltadex.distribution.ext.gson
import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.set.AddressType
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AddAddressPresenter(mContext: CoroutineContext, view: AddAddressActivity) :
    BasePresenter<AddAddressActivity>(mContext, view) {
    fun loadAddAddress(address: UserAddressModel) {
        launch {

            // The model is converted to a JsonObject with the shared gson instance, so the request
            // body uses the same field names as UserAddressModel.
            val jsonObject: JsonObject = gson.toJsonTree(address, UserAddressModel::class.java).asJsonObject
            val wrapper = userApi.postAddress(jsonObject = jsonObject)
            if (wrapper.success) {
                // The server's data holds the new record's reference number; it is written onto
                // the model so the view receives the address with its assigned refNo.
                address.refNo = wrapper.data!!

                view.loadSuccess(address)
            } else {
                // An empty info string shows no toast, so the failure passes silently apart from
                // closing the dialog.
                val msg = wrapper.info.toString()
                if (msg.isNotEmpty()) {
                    showToast(App.app, msg)
                }
            }
            view.closeDialog()

        }

    }

    fun loadEditAddress(address: UserAddressModel) {
        launch {
            val jsonObject: JsonObject = gson.toJsonTree(address, UserAddressModel::class.java).asJsonObject
            // Unlike the add path, a successful update leaves the model unchanged and hands it
            // back to the view as sent.
            val wrapper = userApi.putAddress(jsonObject = jsonObject)
            if (wrapper.success) {


                view.loadSuccess(address)
            } else {
                val msg = wrapper.info.toString()
                if (msg.isNotEmpty()) {
                    showToast(App.app, msg)
                }
            }

            view.closeDialog()

        }
    }

    fun getAddress() {
        launch {
            val wrapper = otherApi.loadArea()
            if (wrapper.success) {
                view.addressSuccess(wrapper.data!!.list!!)
            } else {
                val msg = wrapper.info.toString()
                if (msg.isNotEmpty()) {
                    showToast(App.app, msg)
                }
            }
            view.closeDialog()
        }
    }

    fun getAreas(addressType: AddressType, id: Long?) {
        launch {
            // The area type is serialized for the query, and id is passed through as given,
            // including null.
            val wrapper = otherApi.loadAreas(addressType.serialize(), id)
            if (wrapper.success) {
                view.renderAreas(wrapper.data)
            } else {
                val msg = wrapper.info.toString()
                if (msg.isNotEmpty()) {
                    showToast(App.app, msg)
                }
            }
            view.closeDialog()
        }
    }
}

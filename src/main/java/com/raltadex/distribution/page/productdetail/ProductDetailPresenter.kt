/*
 * Fetches the data for a product detail screen and passes each result to the matching render
 * method of ProductDetailActivity. Most methods start their own coroutine with launch from
 * BasePresenter and call one or two remote APIs. On success they pass the unwrapped data to the
 * view; on failure they toast the wrapper's info text unless it is empty. The methods share only
 * productId and the view, so they can be called in any order and their results arrive
 * independently.
 */
package com.raltadex.distribution.page.productdetail

import com.raltadex.distribution.App
import com.raltadex.distribution.api.getProductParams
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.showQRCode
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

/**
 * productId is used by the info, label, spec and image calls; queryFreight takes its own productId
 * parameter, which shadows this field.
 */
class ProductDetailPresenter(private val productId:Long, mainContext: CoroutineContext,
                             view:ProductDetailActivity):BasePresenter<ProductDetailActivity>(mainContext,view){
    fun loadProductInfo(){
        launch {
            val wrapper = productApi.loadProductInfo(productId)
            if (wrapper.success){
                // data!! assumes a successful wrapper always carries data; a null here throws
                // inside the coroutine and never reaches the view.
                view.renderProductInfo(wrapper.data!!)
            }else{
                // Only an empty message is skipped; a null info becomes the text "null" through
                // toString and is still shown.
                val error = wrapper.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }
        }
    }
    fun loadProductUpperLabels(){
        launch {
            val wrapper = productApi.loadProductUpperLabels(productId)
            if (wrapper.success){
                view.renderProductLabel(wrapper.data!!)
            }else{
                val error = wrapper.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }
        }
    }
    fun loadProductSpec(){
        launch {
            val wrapper = productApi.loadProductSpec(productId)
            if (wrapper.success){
                view.renderProductSpec(wrapper.data!!)
            }else{
                val error = wrapper.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }
        }
    }

    fun loadProductImage(){
        launch {
            val wrapper = productApi.loadProductBanner(productId)
            // The two requests run one after the other, so the banner is rendered only after both
            // return; each wrapper is checked separately, so a failed banner does not block the
            // detail images.
            val wrapper2 = productApi.loadProductDetailImg(productId)
            if (wrapper.success){
                view.renderProductBanner(wrapper.data!!.list!!)
            }else{
                val error = wrapper.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }

            if (wrapper2.success){
                view.renderProductDetailImg(wrapper2.data!!)
            }else{
                val error = wrapper2.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }
        }
    }

    fun loadUserAddress(){
        launch {
            val wrapper = userApi.loadAddress()
            if (wrapper.success){
                // A missing data or list reaches renderAddress as null rather than throwing.
                view.renderAddress(wrapper.data?.list)
            }else{
                val error = wrapper.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }
        }
    }
    fun loadUserCard(){
        launch {
            val wrapper = userApi.loadUserCard()
            if (wrapper.success){
                view.checkCard(wrapper.data!!)
            }else{
                val error = wrapper.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }
        }
    }

    fun loadRecommendProduct(){
        launch {
            // Asks for a page of 9 items; the filter values pass unchanged to productList.
            val map = getProductParams(sellPoint = "1", pageSize = 9, isCare = true)
            val wrapper = productApi.productList(map)
            if (wrapper.success){
                view.renderRecommendProduct(wrapper.data!!.list!!)
            }else{
                val error = wrapper.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }
        }
    }

    fun queryFreight(province:String,productId:Long,productCount:Int,freightId:Long){
        launch {
            // Count and freightId come before productId here, following orderApi.queryFreight's
            // parameter order rather than this method's.
            val wrapper = orderApi.queryFreight(province, productCount, freightId, productId)
            if (wrapper.success){
                view.renderFreight(wrapper.data!!.freight)
            }else{
                val error = wrapper.info.toString()
                if (error.isNotEmpty())
                    CommonUtils.showToast(App.app, error)
            }
        }
    }
    fun loadQRCode(){
        launch {
            // Builds the bitmap locally from Setting.PLATFORM_ADDRESS with 60 passed to
            // showQRCode; there is no wrapper, so no failure branch.
            val bitmap = Setting.PLATFORM_ADDRESS.showQRCode(60)
            view.showQRCode(bitmap)
        }
    }

}

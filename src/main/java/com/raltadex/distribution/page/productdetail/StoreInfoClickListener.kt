/*
 * On any tap, opens the store detail screen for the shopId held by the given store model.
 */
package com.raltadex.distribution.page.productdetail

import android.view.View
import com.raltadex.distribution.page.storedetail.StoreDetailActivity

class StoreInfoClickListener(private val model: StoreInfoModel, private val activity: ProductDetailActivity) : View.OnClickListener {
    override fun onClick(it: View?) {
        StoreDetailActivity.gotoActivity(activity.obtainContext(), model.shopId)
    }

}

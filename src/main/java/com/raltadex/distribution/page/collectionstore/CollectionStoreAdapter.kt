/*
 * Binds one StoreModel to each item_collection_store row. Name and profile are set directly.
 * New-shelf count, industry, sales count and region are each put into a format string from
 * resources. Glide loads the logo, cropped to a circle.
 */
package com.raltadex.distribution.page.collectionstore

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.page.allstorelist.StoreModel

class CollectionStoreAdapter : BaseQuickAdapter<StoreModel, BaseViewHolder>(R.layout.item_collection_store) {

    override fun convert(helper: BaseViewHolder, item: StoreModel?) {
        // A null item leaves the row's views unchanged.
        item?.let {
            helper.setText(R.id.tv_store_name, item.storeName)
                    .setText(R.id.tv_new_product_count, String.format(App.app.getString(R.string.new_shelf_desc), item.weekAdd))
                    .setText(R.id.tv_store_introduction, item.companyProfile)
                    .setText(R.id.tv_industry, String.format(App.app.getString(R.string.industry_desc), item.industryName))
                    .setText(R.id.tv_sale_number, String.format(App.app.getString(R.string.sale_count), item.salesNum))
                    .setText(R.id.tv_region, String.format(App.app.getString(R.string.region_desc), item.region))

            // mContext is the context held by BaseQuickAdapter.
            GlideApp.with(mContext).load(item.companyLogo).circleCrop().into(helper.getView<ImageView>(R.id.iv_logo))
        }
    }
}

/*
 * Binds each company elegant image entry to one grid cell by loading its URL through Glide into
 * the item's ImageView, with a placeholder shown until the image arrives.
 */
package com.raltadex.distribution.page.companyintroduction

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.GlideApp

class CompanyElegantAdapter : BaseQuickAdapter<CompanyElegantModel, BaseViewHolder>(R.layout.item_company_elegant) {
    override fun convert(helper: BaseViewHolder, item: CompanyElegantModel?) {
        // A null item leaves the cell unbound.
        item ?: return
        GlideApp.with(mContext)
                .load(item.elegantUrl)
                .placeholder(R.drawable.img_placeholder_225)
                .into(helper.getView<ImageView>(R.id.img))
    }
}

/*
 * Fetches one company rich-text section from storeApi inside a coroutine. On success it passes the
 * returned string to the fragment. When the response reports failure, it shows the info message as
 * a toast instead.
 */
package com.raltadex.distribution.page.companyintroduction

import com.raltadex.distribution.App
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class CompanyRichTextPresenter(
  private val companyId: Long, private val richTextType: Int, mContext: CoroutineContext, view: CompanyRichTextFragment
): BasePresenter<CompanyRichTextFragment>(mContext, view) {
  fun loadCompanyRichText() {
    launch {
      // The request names the company as enterpriseId and the section as reqType, for example
      // {"enterpriseId":42,"reqType":1}.
      val requestBody = JsonObject().apply {
        addProperty("enterpriseId", companyId)
        addProperty("reqType", richTextType)
      }
      
      with(storeApi.loadCompanyIntroduction(requestBody)) {
        // On success, data is asserted non-null before rendering.
        if (this.success) {
          view.renderRichText(data!!)
        } else {
          "${info}".apply {
            // A failure with an empty message shows no toast.
            if (isNotEmpty()) {
              CommonUtils.showToast(App.app, this)
            }
          }
        }
      }
    }
  }
}

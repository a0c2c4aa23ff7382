/*
 * Shows one kind of company rich text in a WebView. The kind and the company id travel in the
 * fragment arguments set by getInstance. When its views are set up, the fragment asks the
 * presenter to fetch the HTML. The presenter then calls renderRichText with the result.
 */
package com.raltadex.distribution.page.companyintroduction

import android.os.Bundle
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.ext.getFormatHtml
import kotlinx.android.synthetic.main.fragment_rich_text.view.*

class CompanyRichTextFragment: BaseMvpFragment<CompanyRichTextPresenter>() {
  companion object {
    private const val KEY_RICH_TEXT_TYPE = "KEY_RICH_TEXT_TYPE"
    private const val KEY_COMPANY_ID = "KEY_COMPANY_ID"
    
    /**
     * The values go into arguments rather than constructor parameters, so they survive the system
     * recreating the fragment.
     */
    fun getInstance(richTextType: Int, companyId: Long): CompanyRichTextFragment =
      CompanyRichTextFragment().apply {
        arguments = Bundle().apply {
          putInt(KEY_RICH_TEXT_TYPE, richTextType)
          putLong(KEY_COMPANY_ID, companyId)
        }
      }
  }
  
  // extras
  private val richTextType by lazy { arguments?.getInt(KEY_RICH_TEXT_TYPE) ?: 1 }
  // With no arguments, the type falls back to 1 and the company id to 0.
  private val companyId by lazy { arguments?.getLong(KEY_COMPANY_ID) ?: 0L }
  
  // Abstracts
  override val layoutRes: Int = R.layout.fragment_rich_text
  override val presenter by lazy { CompanyRichTextPresenter(companyId, richTextType, coroutineContext, this) }
  // Loading is started from view setup, which is the point where the presenter is first created
  // through the lazy property.
  override fun initViews(savedInstanceState: Bundle?) {
    presenter.loadCompanyRichText()
  }
  
  // APIs
  fun renderRichText(data: String) {
    // Needs the fragment's view to exist when called. The text is wrapped by getFormatHtml and
    // loaded as UTF-8 HTML with no base URL.
    view!!.wv.loadDataWithBaseURL(null, getFormatHtml(data), "text/html", "UTF-8", null)
  }
}

/*
 * Shows an HTML snippet in a ProductDetailWebView inside this fragment. getInstance puts the text
 * into the fragment arguments, and initViews reads it back lazily and loads it after getFormatHtml
 * has formatted it.
 */
package com.raltadex.distribution.page.web

import android.os.Bundle
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseFragment
import com.raltadex.distribution.ext.getFormatHtml
import com.raltadex.distribution.widget.ProductDetailWebView

class RichTextFragment : BaseFragment() {

    private val richText by lazy { arguments?.getString(KEY_RICH_TEXT) }

    override fun initViews(savedInstanceState: Bundle?) {

        // A missing argument skips loading entirely, so the web view stays empty.
        richText?.let { text ->
            view!!.findViewById<ProductDetailWebView>(R.id.wv)
                .loadDataWithBaseURL(
                    null, getFormatHtml(text), "text/html", "UTF-8", null
                )
        }
    }

    companion object {

        private const val KEY_RICH_TEXT = "key_rich_text"

        fun getInstance(richText: String) = RichTextFragment().also {
            it.arguments = Bundle().apply { putString(KEY_RICH_TEXT, richText) }
        }
    }

    override val layoutRes: Int = R.layout.fragment_rich_text
}

package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView that shows a product's or company's rich-text HTML.
 */
class ProductDetailWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs)

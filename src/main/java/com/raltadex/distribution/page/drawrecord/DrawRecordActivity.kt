/*
 * Shows a draw-record page by loading the bundled H5 app from the app's assets into a WebView,
 * after the JS bridge handlers are registered.
 */
package com.raltadex.distribution.page.drawrecord

import android.os.Bundle
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.ext.registryFunc
import kotlinx.android.synthetic.main.activity_draw_record.*

class DrawRecordActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_draw_record
    private val url by lazy { "/draw-record" }

    override fun initViews(savedInstanceState: Bundle?) {
        // Turns on the WebView's localStorage and sessionStorage for the loaded page.
        web_view.settings.domStorageEnabled = true

        // registers the JS bridge handlers (toast, navigation, share, copy, logout, freeze)
        registryFunc(web_view)

        // The route goes after the '#', so the bundled index.html opens with /draw-record as its
        // fragment.
        web_view.loadUrl("file:///android_asset/h5/index.html#$url")
    }
}

/*
 * Hosts a page from the bundled assets in a web view. The intent supplies a header title and a
 * route, which is appended after # to the local index.html. initViews sets the title, enables DOM
 * storage, registers the JS bridge and then loads the page. showMessageDialog reuses one confirm
 * dialog that is built lazily.
 */
package com.raltadex.distribution.page.web

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.registryFunc
import com.raltadex.distribution.widget.AppWebView
import com.raltadex.distribution.widget.HeaderView
import kotlinx.coroutines.Dispatchers

class WebActivity : BaseMvpActivity<WebPresenter>() {

    private val title by lazy { intent.getStringExtra(KEY_TITLE_TEXT) }
    private val url by lazy { intent.getStringExtra(KEY_URL) }
    override val presenter: WebPresenter by lazy { WebPresenter(Dispatchers.Main, this) }
    override val layoutRes: Int = R.layout.activity_public_web
    private val mDialog: AlertDialog by lazy {
        AlertDialog.Builder(obtainContext())
            .setPositiveButton(R.string.nor_confirm, null)
            .create()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews(savedInstanceState: Bundle?) {

        findViewById<HeaderView>(R.id.hv_header).title = title
        findViewById<AppWebView>(R.id.web_view).apply {

            settings.run { domStorageEnabled = true }

            // Registers the JS bridge handlers (toast, navigation, sharing, copy, logout, freeze)
            this@WebActivity.registryFunc(this)

            loadUrl("file:///android_asset/h5/index.html#${this@WebActivity.url}")
        }
    }

    fun showMessageDialog(message: String) {
        // Calls made while the dialog is open are dropped, so the first message stays on screen.
        if (!mDialog.isShowing) {
            mDialog.setMessage(message)
            mDialog.show()
        }
    }

    companion object {

        const val KEY_TITLE_TEXT = "KEY_TITLE_TEXT"

        const val KEY_URL = "KEY_URL"
    }
}

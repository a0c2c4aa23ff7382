/*
 * A bridge WebView that keeps touch gestures away from scrollable ancestors and hands the login
 * state to each loaded page. On touch down it asks the nearest ViewPager, list or scroll container
 * to stop intercepting. When scrolling reaches the WebView's edge, it lets that container
 * intercept again. Its AppClient sends the token and user as JSON through the bridge when a page
 * finishes, and opens telephone links in an external activity instead of loading them.
 */
package com.raltadex.distribution.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.raltadex.distribution.App
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.toJsonNullable
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient

/**
 * 自定义webview
 * 1.覆盖onTouchEvent、onOverScrolled，解决webview滑动冲突
 */
class AppWebView : BridgeWebView {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context?) : super(context)

    /**
     * Returns null when logged out. When logged in, App.app.userInfo must be non-null, or the !!
     * throws.
     */
    fun getData() = if (AuthStore.isLogin()) mapOf(
        "token" to AuthStore.token,
        "user" to App.app.userInfo!!
    ) else null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // On a ViewGroup, requestDisallowInterceptTouchEvent also passes up to its own
            // parents, so ancestors above the found container stop intercepting too.
            val parent = findViewParentIfNeeds(this)
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(event)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        //特殊情况下的优化，当已经滑动到WebView边界，依然存在多余滑动事件的时候，直接将事件交给父View处理。
        if (clampedX || clampedY) {
            // A clamped flag means the scroll hit a bound, so releasing the lock lets the
            // container take over the rest of the gesture.
            val parent = findViewParentIfNeeds(this)
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    /**
     * Installs AppClient so that the page-finished and link hooks below apply to this view.
     */
    override fun generateBridgeWebViewClient(): BridgeWebViewClient = AppClient(this)

    /**
     * 滑动冲突
     * 向上级容器寻找，直到找到可以滑动的父容器（ViewPager、列表或滚动容器），
     * 找不到时返回最顶层的父级。
     */
    private fun findViewParentIfNeeds(v: View): ViewParent? {
        // Climbs one View parent per pass until a scrollable container or a non-View parent is
        // reached.
        var parent = v.parent
        var parentView: View = v
        while (parent != null) {
            when (parent) {
                is ViewPager,
                is AbsListView,
                is ScrollView,
                is HorizontalScrollView,
                is GridView
                -> {
                    break
                }
                is View -> {
                    parentView = parent
                    parent = parentView.parent
                }
                else -> {
                    //找到了根布局的父级，无法继续寻找
                    break
                }
            }
        }

        // Returns the scrollable container if one was found, otherwise the first non-View ancestor
        // (the root's parent), or null if the view is not attached.
        return parent
    }

    private class AppClient(webView: BridgeWebView?) : BridgeWebViewClient(webView) {
        /**
         * Sends only when the view is an AppWebView and serialising getData gives a non-null
         * string.
         */
        override fun onCustomPageFinishd(view: WebView?, url: String?) {
            (view as? AppWebView)?.let { v ->
                v.getData().toJsonNullable()?.let { json ->
                    v.send(json)
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            //拦截电话
            if (url != null && url.startsWith("tel://")) {
                ContextCompat.startActivity(view.context, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?) =
            if (Build.VERSION.SDK_INT >= 21) {
                when {
                    request?.url?.scheme == "tel" -> {
                        ContextCompat.startActivity(view.context, Intent(Intent.ACTION_VIEW, request.url), null)
                        true

                    }
                    else -> super.shouldOverrideUrlLoading(view, request)
                }

            } else
                super.shouldOverrideUrlLoading(view, request)

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }


    }
}

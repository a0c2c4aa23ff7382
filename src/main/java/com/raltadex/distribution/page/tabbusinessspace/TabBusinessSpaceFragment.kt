/*
 * Shows a bundled web page in a bridge web view for this tab. The first load happens only when the
 * tab is visible and the user is logged in; later visibility, resume or network changes reload it
 * instead. isInit records whether that first load is still owed, and a login event resets it so
 * the page loads again with fresh bus forwards.
 */
package com.raltadex.distribution.page.tabbusinessspace

import android.os.Bundle
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.FetchMyCardsMessage
import com.raltadex.distribution.ext.FetchPartnerApplyMessage
import com.raltadex.distribution.ext.LoginMessage
import com.raltadex.distribution.ext.NetChangedMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.widget.AppWebView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import kotlinx.coroutines.Dispatchers
import com.raltadex.distribution.ext.registryFunc

class TabBusinessSpaceFragment : BaseMvpFragment<TabBusinessSpacePresenter>() {
  override val presenter: TabBusinessSpacePresenter by lazy {
    TabBusinessSpacePresenter(
        Dispatchers.Main,
        this)
  }

  override val layoutRes: Int = R.layout.fragment_tab_business_space

  /**
   * Stays true when initLoad returns early, so a later visible callback or login retries the first
   * load.
   */
  private var isInit = true
  private var isVisibleToUser = false

  /** The loaded page's forwards of bus events, replaced when the page loads again after a login. */
  private val pageDisposes = CompositeDisposable()

  /* Development helper: dialog for loading an arbitrary URL into the web view */
  private val dialogEditor by lazy {
    EditText(context!!).apply { setText("http://10.10.10.128:8000/") }
  }
  private val dialog by lazy {
    AlertDialog.Builder(context!!)
        .setTitle("修改地址")
        .setView(dialogEditor)
        .setNegativeButton("取消") { dialog1, _ ->
          dialog1.dismiss()
        }
        .setPositiveButton("确定") { dialog1, _ ->
          requireView().findViewById<AppWebView>(R.id.bridgeWebView).loadUrl(
              dialogEditor.text.toString())
          dialog1.dismiss()
        }
        .create()
  }

  /**
   * Visibility can change with no lifecycle callback, so both this and onResume decide between
   * first load and reload. Without a view (not yet created, or destroyed) onResume does it once
   * the view is there.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    this.isVisibleToUser = isVisibleToUser
    if (isVisibleToUser && view != null) {
      if (!isInit) {
        requireView().findViewById<AppWebView>(R.id.bridgeWebView).reload()
      } else {
        initLoad()
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // The reload check comes before initLoad so that a resume doing the first load does not also
    // reload the page it just started.
    if (!isInit && isVisibleToUser) {
      requireView().findViewById<AppWebView>(R.id.bridgeWebView).reload()
    }
    if (isInit && isVisibleToUser) {
      initLoad()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Stops forwarding card and partner-apply events into the web view of the destroyed view.
    pageDisposes.clear()
  }

  override fun initViews(savedInstanceState: Bundle?) {
    disposes += RxBus.bus.ofType(LoginMessage::class.java)
        .doOnError(Throwable::printStackTrace)
        .normalScheduler()
        .subscribe {
          // Forces initLoad past its isInit guard to rebuild the page for the new login, even
          // while the tab is hidden.
          isInit = true
          initLoad()
        }

    disposes += RxBus.bus.ofType(NetChangedMessage::class.java)
        .doOnError(Throwable::printStackTrace)
        .normalScheduler()
        .subscribe {
          // Before the first load this does nothing, since there is no page yet.
          if (!isInit && isVisibleToUser) requireView().findViewById<AppWebView>(R.id.bridgeWebView).reload()
        }
  }

  private fun initLoad() {
    // Logged out or already loaded: return without changing isInit.
    if (!AuthStore.isLogin() || !isInit) return
    // With no context, nothing loads and isInit stays true.
    context?.apply {
      val webView: AppWebView = requireView().findViewById(R.id.bridgeWebView)
      webView.settings.domStorageEnabled = true

      registryFunc(webView)

      webView.loadUrl("file:///android_asset/h5/index.html#".plus("/district"))
      isInit = false

      // Clearing first drops the forwards from an earlier load, so after a login each event
      // reaches the page once, not once per load.
      pageDisposes.clear()
      pageDisposes += RxBus.bus.ofType(FetchMyCardsMessage::class.java)
          .doOnError(Throwable::printStackTrace)
          .normalScheduler()
          .subscribe {
            // Calls the page's fetchMyCards handler with an empty payload and ignores its reply.
            webView.callHandler("fetchMyCards", "") {}
          }
      pageDisposes += RxBus.bus.ofType(FetchPartnerApplyMessage::class.java)
          .doOnError(Throwable::printStackTrace)
          .normalScheduler()
          .subscribe {
            webView.callHandler("fetchPartnerApply", "") {}
          }
    }
  }
}

/*
 * Provides shared setup and teardown for activities. onCreate inflates the subclass layout, makes
 * the status bar white with light-mode icons, hides the keyboard, wires an optional back icon and
 * then calls initViews. While the activity is between onResume and onStop, an RxBus subscription
 * turns a FreezeMessage into a dialog that logs out and closes the screen. onDestroy clears the Rx
 * disposables and cancels the coroutine scope. It also maps request errors to toasts and hosts
 * UpdatePop, which downloads an APK with OkGo, shows progress and hands the file to AndPermission
 * for install.
 */
package com.raltadex.distribution.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.allen.apputils.Arith
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.FreezeMessage
import com.raltadex.distribution.ext.LogoutMessage
import com.raltadex.distribution.ext.MyFileCallback
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.page.splash.UpdateModel
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import razerdp.basepopup.BasePopupWindow
import retrofit2.HttpException

/**
 * Coroutines launched from subclasses run on the main thread in the delegated MainScope. Calling
 * cancel() cancels them all, and a cancelled scope will not run later launches.
 */
abstract class BaseActivity : AppCompatActivity(), IView, CoroutineScope by MainScope() {
    private var netChangeDisposable: Disposable? = null
    private var tokenFailureDisposable: Disposable? = null
    private var freezeDisposable: Disposable? = null
    /**
     * Subclasses override this to supply extras that onSaveInstanceState merges into the outgoing
     * bundle; the null default adds nothing.
     */
    open val instanceState: Bundle? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        // The disposes getter can already have created a composite if a subclass touched it
        // earlier; this assignment replaces that one.
        mDisposes = CompositeDisposable()
        hideSoftInput()
        changeStatusBar()
        // Layouts without a back_icon view get null here, so ?. skips wiring the finish click.
        findViewById<TextView>(R.id.back_icon)?.setOnClickListener {
            finish()
        }
        // Runs last so subclasses find the content view, status bar and disposables already in
        // place.
        initViews(savedInstanceState)
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        netChangeDisposable?.isDisposed
        // A live subscription means onStop has not run since the last subscribe, for example when
        // the activity was only paused. Returning here stops a second subscriber from showing the
        // dialog twice.
        if (freezeDisposable?.isDisposed == false) {
            return
        }
        // On a FreezeMessage the dialog is shown and the activity's coroutines are cancelled.
        freezeDisposable = RxBus.bus.ofType(FreezeMessage::class.java)
                .doOnError { e -> e.printStackTrace() }
                .normalScheduler()
                .subscribe {
                    freezeDialog.show()
                    cancel()
                }
    }

    @SuppressLint("CheckResult")
    override fun onStop() {
        super.onStop()
        // Both bus subscriptions end when the activity leaves the screen, so only a visible
        // activity reacts. onResume sees isDisposed true and subscribes again.
        netChangeDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        freezeDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun changeStatusBar() {
        // 系统版本大于等于5.0时，将状态栏设为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor =
                    ContextCompat.getColor(App.app, R.color.white)
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(App.app, R.color.white))
        }
        // Light mode gives dark status bar icons, which stay readable on the white bar set above.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
    abstract val layoutRes: Int

    override fun obtainContext(): BaseActivity {
        return this
    }

    private lateinit var mDisposes: CompositeDisposable

    /**
     * The composite is created on first access, so this works before onCreate has run and after
     * onDestroy has replaced it.
     */
    protected val disposes: CompositeDisposable
        get() {
            if (!::mDisposes.isInitialized) {
                mDisposes = CompositeDisposable()
            }
            return mDisposes
        }

    override fun onDestroy() {
        super.onDestroy()
        // RxJava's disposed CompositeDisposable disposes anything added to it afterwards. A fresh
        // one is swapped in so that later adds still work.
        disposes.run {
            dispose()
            mDisposes = CompositeDisposable()
        }
        cancel()
    }

    /**
     * Picks a message by error type. An HTTP 403 maps to nor_auth_err, 502 to nor_server_err and
     * 404 to nor_net_err. SocketTimeoutException and UnknownHostException are subclasses of
     * IOException, so their branches must come before the IOException branch or they would get the
     * generic network message.
     */
    override fun showError(error: Throwable) {
        val mMsg: String = when (error) {
            is HttpException -> if (error.code() == 403) {
                App.app.getString(R.string.nor_auth_err)
            } else if (error.code() in 500..599) {
                App.app.getString(R.string.nor_server_err)
            } else {
                App.app.getString(R.string.nor_net_err)
            }
            is SocketTimeoutException -> App.app.getString(R.string.nor_time_out)
            is UnknownHostException -> App.app.getString(R.string.nor_server_err)
            is IOException -> App.app.getString(R.string.nor_net_err)
            else -> error.message ?: App.app.getString(R.string.nor_net_err)
        }
        error.printStackTrace()
        // When the chosen text is empty, for example an exception with an empty message, no toast
        // is shown.
        if (mMsg.isNotEmpty()) {
            CommonUtils.showToast(App.app, mMsg)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceState?.let { outState.putAll(it) }
    }

    /**
     * The same lazily built popup is reused, and each call binds the new model's text and
     * listeners before showing it.
     */
    fun update(updateModel: UpdateModel) {
        popPrompt.renderUpdateInfo(updateModel)
        popPrompt.showPopupWindow()
    }

    /**
     * Touches outside the popup and the back press are disabled, so only the popup's own buttons
     * can close it.
     */
    private val popPrompt: UpdatePop by lazy {
        val updatePop = UpdatePop(obtainContext())
        updatePop.setAllowDismissWhenTouchOutside(false)
        updatePop.setBackPressEnable(false)
        updatePop
    }

    protected fun hideSoftInput() {
        val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (imm != null && imm.isActive) {
            val windowToken = currentFocus?.windowToken
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun installApk(file: File) {
        AndPermission.with(this)
                .install()
                .file(file)
                .start()
    }

    /**
     * renderUpdateInfo reads the lateinit view, so the content view from onCreateContentView must
     * exist before it is called.
     */
    class UpdatePop(context: Context) : BasePopupWindow(context) {

        lateinit var view: View
        override fun onCreateContentView(): View {
            view = createPopupById(R.layout.pop_update)
            return view
        }

        fun renderUpdateInfo(updateModel: UpdateModel) {
            // An updateType of 1 marks a mandatory update, and the cancel button is hidden
            // throughout for it.
            val isMustUpdate = updateModel.updateType == 1
            // Consumes back-key presses on the content view so they cannot close the popup; every
            // other key returns false and passes through.
            view.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return@setOnKeyListener true
                    }
                }
                false
            }
            val pbUpdate = view.findViewById<ProgressBar>(R.id.pb_update)
            val tvLoad = view.findViewById<TextView>(R.id.tv_load)
            val tvEnter = view.findViewById<TextView>(R.id.tv_enter)
            val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
            val llControl = view.findViewById<LinearLayout>(R.id.ll_control)
            val llProgress = view.findViewById<LinearLayout>(R.id.ll_progress)
            view.findViewById<TextView>(R.id.tv_version).text = updateModel.versionName
            view.findViewById<TextView>(R.id.tv_update_text).text = updateModel.updateText
            tvEnter.setOnClickListener {
                // This is the same directory and name that loadFile writes to. With apkName
                // "app.apk", a finished earlier download at <external>/download/app.apk is
                // installed without downloading again.
                val file = File(Environment.getExternalStorageDirectory().toString() + "/download/" + updateModel.apkName)
                AndPermission.with(tvEnter.context)
                        .runtime()
                        .permission(Permission.Group.STORAGE)
                        .onDenied {

                        }
                        .onGranted {
                            if (file.exists()) {
                                installApk(file)
                            } else {
                                val apkUrl = updateModel.apkUrl
                                // MyFileCallback needs an Activity, so a non-Activity context
                                // counts as an error just like an empty URL. `or` evaluates both
                                // sides without short-circuiting.
                                if (apkUrl.isEmpty() or (tvEnter.context !is Activity)) {
                                    val loadError = App.app.getString(R.string.update_error)
                                    if (loadError.isNotEmpty()) {
                                        CommonUtils.showToast(App.app, loadError)
                                    }
                                    if (isShowing) {
                                        dismiss()
                                    }
                                } else {
                                    // On failure the progress row is hidden, the buttons come back
                                    // with the enter button relabelled update_more for a retry,
                                    // and cancel visibility again follows the mandatory flag.
                                    loadFile(tvEnter.context as Activity, apkUrl, updateModel.apkName, {
                                        llProgress.visibility = View.INVISIBLE
                                        llControl.visibility = View.VISIBLE
                                        tvEnter?.let {
                                            it.visibility = View.VISIBLE
                                            it.text = App.app.getString(R.string.update_more)

                                        }
                                        tvCancel?.visibility = if (isMustUpdate) View.GONE else View.VISIBLE
                                        val loadError = App.app.getString(R.string.update_error)
                                        if (loadError.isNotEmpty()) {
                                            CommonUtils.showToast(App.app, loadError)
                                        }
                                    }, {
                                        llProgress.visibility = View.INVISIBLE
                                        llControl.visibility = View.VISIBLE
                                        // Install starts only when the downloaded file exists;
                                        // otherwise the controls reappear with unchanged labels.
                                        if (it.exists()) {
                                            tvEnter?.let {
                                                it.visibility = View.VISIBLE
                                                it.text = App.app.getString(R.string.update_enter)
                                            }
                                            tvCancel?.let {
                                                it.visibility = if (isMustUpdate) View.GONE else View.VISIBLE
                                                it.text = App.app.getString(R.string.update_enter_cancel)
                                            }
                                            installApk(it)
                                        }
                                    }, {
                                        // Percent is current/total × 100, rounded. For example,
                                        // 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25. A
                                        // currentSize of 0 or less gives 0 without dividing.
                                        val totalSize = it.totalSize
                                        val currentSize = it.currentSize
                                        val percent: Int
                                        if (currentSize > 0) {
                                            percent = (Arith.mul(Arith.div(currentSize.toDouble(), totalSize.toDouble()), 100.0)).roundToInt()
                                        } else {
                                            percent = 0
                                        }
                                        pbUpdate?.progress = percent
                                        tvLoad?.let {
                                            it.text = String.format(App.app.getString(R.string.update_size), percent)
                                        }

                                    })
                                    // OkGo's execute is asynchronous, so these lines run as soon
                                    // as the request is queued. They swap the buttons for the
                                    // progress row until one of the callbacks above restores them.
                                    llProgress.visibility = View.VISIBLE
                                    llControl.visibility = View.GONE
                                    tvEnter.visibility = View.GONE
                                    tvCancel?.visibility = View.GONE
                                }
                            }
                        }
                        .start()


            }
            // Sets the initial cancel visibility before any click, and hides it for mandatory
            // updates.
            tvCancel.visibility = if (isMustUpdate) View.GONE else View.VISIBLE
            tvCancel.setOnClickListener {
                if (isShowing) {
                    dismiss()
                }
            }
        }

        private fun installApk(file: File) {
            AndPermission.with(context)
                    .install()
                    .file(file)
                    .start()
        }

        /**
         * Streams the URL into the external download directory under urlName and routes OkGo
         * callbacks to the three lambdas. A null success response calls nothing, and the error
         * path runs the superclass handler before failure.
         */
        private fun loadFile(activity: Activity, url: String, urlName: String, failure: () -> Unit, success: (File) -> Unit, progressUpdate: (Progress) -> Unit) {
            OkGo.get<File>(url)
                    .execute(object : MyFileCallback(activity, Environment.getExternalStorageDirectory().toString() + "/download", urlName) {
                        @SuppressLint("CheckResult")
                        override fun onSuccess(response: Response<File>?) {
                            response?.let {
                                success(response.body())
                            }
                        }

                        override fun onError(response: Response<File>?) {
                            super.onError(response)
                            failure()
                        }

                        override fun downloadProgress(progress: Progress) {
                            super.downloadProgress(progress)
                            progressUpdate(progress)
                        }

                    })

        }

    }

    /**
     * Built only when the first FreezeMessage arrives. Its button posts LogoutMessage on the bus
     * and then finishes this activity.
     */
    private val freezeDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(this)
        val freezeView = LayoutInflater.from(obtainContext()).inflate(R.layout.freeze_tips_dialog, null, false)
        builder.setView(freezeView)
        val confirmBtn = freezeView.findViewById<Button>(R.id.btn_i_know)
        confirmBtn.setOnClickListener {
            RxBus.post(LogoutMessage)
            finish()
        }
        builder.create()
    }

}

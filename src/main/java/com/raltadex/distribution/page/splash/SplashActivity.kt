/*
 * Runs the update check when the app starts. initViews asks the presenter to load the version
 * list, and results come back through loadUpdateSuccess, loadUpdateFailed or showError. When there
 * is no newer version, the load fails, or an optional update is declined, jump records the check
 * on App and replaces this screen with MainActivity. Otherwise a full-screen popup shows the
 * version and its notes; confirming it asks for storage permission, then installs an APK already
 * in the download folder or downloads it with OkGo. While the download runs, its callbacks switch
 * the popup between its control row and its progress row.
 */
package com.raltadex.distribution.page.splash

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.allen.apputils.Arith
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.config.UpdateStore
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.MyFileCallback
import com.raltadex.distribution.ext.versionCode
import com.raltadex.distribution.page.home.MainActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlinx.coroutines.Dispatchers
import java.io.File

class SplashActivity : BaseMvpActivity<SplashPresenter>() {
    override val layoutRes = R.layout.activity_splash
    /**
     * View references filled in by showUpdatePop; they stay null until the popup is built, which
     * is why the download callbacks reach them through safe calls.
     */
    var pbUpdate: ProgressBar? = null
    var popPrompt: PopupWindow? = null
    var tvLoad: TextView? = null
    var tvEnter: TextView? = null
    var tvCancel: TextView? = null
    var llProgress: LinearLayout? = null
    var llControl: LinearLayout? = null
    /**
     * Built once on first access, with the main dispatcher and this activity passed to the
     * presenter's constructor.
     */
    private val presenterLazy by lazy {
       SplashPresenter(Dispatchers.Main,this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        presenter.loadUpdate()
    }

    override val presenter: SplashPresenter
        get() = presenterLazy

    fun loadUpdateSuccess(data: List<UpdateModel>) {
        // Example: installed code 6 with entries 5, 7 and 8, all with versionType 1, offers 8;
        // force holds if either 7 or 8 has updateType 1.
        if (data.isUpdate(versionCode)) {
            handleUpdate(data.updateVersion(versionCode), data.checkForceVersion(versionCode))
        } else {
            jump()
        }
    }

    fun loadUpdateFailed() {
        jump()
    }
    private fun jump(){
        // Marks on App that the update check has finished; finish() keeps the splash screen out of
        // the back stack.
        App.app.isCheckUpdate = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun showError(error: Throwable) {
        super.showError(error)
        // Any error reported to this screen is treated like a failed load, so startup still
        // reaches the main screen.
        loadUpdateFailed()
    }

    /**
     * [force] holds when any newer version is forced, so a forced version between this one and
     * the newest still has to be installed.
     */
    private fun handleUpdate(data: UpdateModel?, force: Boolean) {
        // A null update skips straight to jump through the elvis branch.
        data?.apply {
            if (this.isForce() || force) { // 强制
                showUpdatePop(true, this)
            } else if(!this.isForce() && !UpdateStore.ignoreSoftUpdate) { // 软件更新
                showUpdatePop(false, this)
            } else {
                jump()
            }
        }?:jump()
    }


    // 更新弹窗
    private fun showUpdatePop(isMustUpdate: Boolean, updateModel: UpdateModel) {
        val contentView = LayoutInflater.from(obtainContext())
                .inflate(R.layout.pop_update, null)
        //触摸效果
        contentView.isFocusable = true
        // The content view needs focus in touch mode so that the key listener set below receives
        // the back key.
        contentView.isFocusableInTouchMode = true
        // Full width and height, so the tinted background covers the whole splash screen behind
        // the popup.
        popPrompt = PopupWindow(contentView, MATCH_PARENT, MATCH_PARENT)
        popPrompt!!.run {
            //进出场效果
            animationStyle = R.style.mypopwindow_bottom_anim_style
            //填充蒙层颜色
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#44000000")))
            //显示控件位置
            showAsDropDown(contentView, Gravity.CENTER, 0, 0)
        }
        // Returning true for a back key-down consumes it, so the back key does not reach the popup
        // or the activity.
        contentView.setOnKeyListener { v, keyCode, event ->
            (event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
        }

        // Kept in fields because the download callbacks in loadFile update these same views after
        // this method returns.
        pbUpdate= contentView.findViewById(R.id.pb_update)
        tvLoad= contentView.findViewById(R.id.tv_load)
        tvEnter= contentView.findViewById(R.id.tv_enter)
        tvCancel= contentView.findViewById(R.id.tv_cancel)
        llProgress= contentView.findViewById(R.id.ll_progress)
        llControl= contentView.findViewById(R.id.ll_control)


        contentView.findViewById<TextView>(R.id.tv_version).text = updateModel.versionName
        contentView.findViewById<TextView>(R.id.tv_update_text).text = updateModel.updateText
        contentView.findViewById<TextView>(R.id.tv_enter).setOnClickListener {
            // Path is the external storage root plus /download/ plus apkName, the same folder
            // loadFile saves into, so an APK downloaded earlier is installed without downloading
            // it again.
            val updateFile = File(Environment.getExternalStorageDirectory().toString() + "/download/" + updateModel.apkName)//下载到SDcard中的apk
            // Both the file check and the download run only after storage permission is granted;
            // on denial the handler does nothing and the popup stays open.
            AndPermission.with(this).runtime()
                    .permission(Permission.Group.STORAGE)
                    .onDenied {  }
                    .onGranted { permissions: MutableList<String> ->
                        if (updateFile.exists()){
                            installApk(updateFile)
                        }else{
                            // The buttons are hidden and the progress row is shown until onSuccess
                            // or onError in loadFile restores them.
                            if (updateModel.apkUrl.isNotEmpty()){
                                loadFile(isMustUpdate,updateModel.apkUrl,updateModel.apkName)
                                llControl?.visibility = GONE
                                llProgress?.visibility = VISIBLE
                                tvEnter?.visibility = GONE
                                tvCancel?.visibility = GONE
                            }else{
                                // With no APK URL, a toast is shown if the error text is
                                // non-empty, and then the popup closes.
                                App.app.getString(R.string.update_error).apply {
                                    if (this.isNotEmpty()){
                                        CommonUtils.showToast(App.app, this)
                                    }
                                }
                                popPrompt?.apply {
                                    if (isShowing){
                                        dismiss()
                                    }
                                }
                            }


                        }
                    }
                    .start()
        }
        contentView.findViewById<TextView>(R.id.tv_cancel).run {
            // Forced updates hide the cancel button, leaving no button that skips the update.
            visibility = if (isMustUpdate) GONE else VISIBLE
            setOnClickListener {
                popPrompt?.apply {
                    if (isShowing){
                        dismiss()
                    }
                }
                // Cancelling an optional update goes on to MainActivity.
                jump()
            }
        }
    }

    // 安装apk
    internal fun installApk(file: File) {
        // Passes the APK file to AndPermission's install request, which starts the system
        // installer.
        AndPermission.with(this)
                .install()
                .file(file)
                .start()
    }
    // 下载安装包
    internal fun loadFile(isMustUpdate: Boolean, url:String, urlName: String) {
        // Saves the file under urlName in the same download folder that showUpdatePop checks
        // before downloading.
        OkGo.get<File>(url)
                .execute(object : MyFileCallback(this,
                        Environment.getExternalStorageDirectory().toString() + "/download", urlName) {
                    override fun onStart(request: Request<File, out Request<*, *>>) {
                        super.onStart(request)
                    }
                    override fun onSuccess(response: Response<File>) {
                        val file = response.body()
                        // After a successful download the buttons return and installation starts
                        // at once; tapping tvEnter again runs the same click handler, which now
                        // finds the file and installs it.
                        if (file.exists()) { //成功
                            llControl?.visibility= VISIBLE
                            llProgress?.visibility= INVISIBLE
                            tvEnter?.apply {
                                visibility = VISIBLE
                                text= App.app.getString(R.string.update_enter)
                            }
                            tvCancel?.apply {
                                visibility = if (isMustUpdate) GONE else VISIBLE
                                text= App.app.getString(R.string.update_enter_cancel)
                            }
                            installApk(file)
                        }
                    }
                    override fun downloadProgress(progress: Progress) {
                        super.downloadProgress(progress)
                        val totalSize = progress.totalSize.toDouble()
                        val currentSize = progress.currentSize.toDouble()
                        // Rounded percentage of current size over total size; for example,
                        // 3,500,000 of 10,000,000 bytes gives 35. It stays 0 until the first bytes
                        // arrive.
                        val percent: Int = if (currentSize > 0) Math.round(Arith.mul(Arith.div(currentSize, totalSize), 100.0)).toInt() else 0
                        pbUpdate?.progress = percent
                        tvLoad?.text = String.format(App.app.getString(R.string.update_size), percent)
                    }
                    override fun onError(response: Response<File>) {
                        super.onError(response)
                        // On failure the buttons return, with tvEnter relabelled, so tapping it
                        // runs the same click handler again.
                        llControl?.visibility= VISIBLE
                        llProgress?.visibility= INVISIBLE
                        tvEnter?.apply {
                            visibility = VISIBLE
                            text= App.app.getString(R.string.update_more)
                        }
                        tvCancel?.visibility= if (isMustUpdate) GONE else VISIBLE
                        App.app.getString(R.string.update_error).apply {
                            if (this.isNotEmpty()){
                                CommonUtils.showToast(App.app, this)
                            }
                        }
                    }
                })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A back key-down is consumed, so the splash screen cannot be left with the back key; all
        // other keys get the default handling.
        if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        } else
            return super.onKeyDown(keyCode, event)
    }
}

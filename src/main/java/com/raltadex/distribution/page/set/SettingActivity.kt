/*
 * Runs the account settings screen, which shows the user's profile and lets the user edit the
 * birthday, address and hobbies, bind WeChat, log out, and check for and install an app update.
 * Requests go to SettingPresenter, and public methods such as loadUserInfoSuccess,
 * loadAreaSuccess, addressSuccess, loadUpdateSuccess and bindWeChatSuccess take the results and
 * fill the views. The address picker is built only once and is shared by the two address
 * callbacks. The update popup keeps its buttons and progress views in fields so that the download
 * callbacks can change them later. A downloaded APK is installed only when its package name and
 * signature set match those of the running app.
 */
package com.raltadex.distribution.page.set

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.LogoutMessage
import com.raltadex.distribution.ext.MyFileCallback
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.encryptPhone
import com.raltadex.distribution.ext.weChatLogin
import com.raltadex.distribution.ext.WXResponse
import com.raltadex.distribution.page.hobby.HobbyActivity
import com.raltadex.distribution.page.splash.UpdateModel
import com.raltadex.distribution.page.user.BindWeChatModel
import com.raltadex.distribution.page.user.BindWeChatResultPop
import com.raltadex.distribution.page.user.HobbyModel
import com.raltadex.distribution.page.user.UserInfoModel
import com.raltadex.distribution.widget.PopupWindowAll
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.allen.apputils.Arith
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import io.reactivex.rxkotlin.plusAssign

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.Dispatchers
import com.raltadex.distribution.ext.normalScheduler

/**
 * The presenter is created lazily on first access, with Dispatchers.Main and this activity.
 */
class SettingActivity : BaseMvpActivity<SettingPresenter>() {

    override val layoutRes: Int = R.layout.activity_setting

    /**
     * Filled from the installed package info in initViews and shown in the version label.
     */
    private var versionName: String = ""

    override val presenter: SettingPresenter by lazy {
        SettingPresenter(Dispatchers.Main, this@SettingActivity)
    }

    @SuppressLint("SimpleDateFormat")
    internal val sFormat = SimpleDateFormat("yyyy-MM-dd") //定义格式，不显示毫秒
    /**
     * Reads the installed version name, wires the click listeners, starts the address load and
     * subscribes to WeChat login results.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        versionName = obtainContext().packageManager
                .getPackageInfo(obtainContext().packageName, 0).versionName
        tV_version.text = String.format(App.app.getString(R.string.version_code), versionName)
        tv_setting_enter.setOnClickListener {
            exitLogin()
        }
        // The result is meant to arrive in loadAreaSuccess or addressSuccess; until one of them
        // has run, lay_address has no listener.
        presenter.getAddress()
        lay_birthday.setOnClickListener {
            //时间选择器
            val pvTime = TimePickerBuilder(obtainContext()) { date, _ ->
                dialogLoading.show()
                // The loading dialog shown just above stays up until closeDialog runs, which
                // showError does on failure.
                val dateStr = sFormat.format(date)
                presenter.editBirthday(dateStr)
            }.setSubmitColor(ContextCompat.getColor(App.app, R.color.colorFF6700))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(App.app, R.color.color666))//取消按钮文字颜色

            val calendarMin: Calendar = Calendar.getInstance()
            val calendarEnd: Calendar = Calendar.getInstance()
            val calendarStart: Calendar = Calendar.getInstance()
            // Calendar months are zero-based, so 1 - 1 is January. calendarMin is the lower bound,
            // 1900-01-01. calendarEnd keeps today as the upper bound.
            calendarMin.set(1900, 1 - 1, 1)
            // Sets the wheel's initial position to 31 January 1996, inside the 1900-to-today range
            // set below.
            calendarStart.set(1996, 1 - 1, 31)

            pvTime.setDate(calendarStart)
                    .setRangDate(calendarMin, calendarEnd)//起始终止年月日设定
                    .build()
                    .show()
        }
        lay_like.setOnClickListener {
            val bundle = Bundle()
            // The key is left out when the list is empty, so HobbyActivity then receives a bundle
            // without key_hob_list.
            if (hobbyList.isNotEmpty()) {
                bundle.putParcelableArrayList("key_hob_list", hobbyList)
            }
            val intent = Intent(this, HobbyActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        lay_update.setOnClickListener {
            dialogLoading.show()
            presenter.loadUpdate()
        }
        // Each WXResponse posted on RxBus forwards its code to bindWeChat. The subscription is
        // added to disposes together with the activity's other subscriptions.
        disposes += RxBus.register<WXResponse>().normalScheduler().subscribe {
            presenter.bindWeChat(it.code)
        }
    }

    override fun onResume() {
        super.onResume()
        // Profile data is reloaded on every resume, so hobby edits made in HobbyActivity appear on
        // return.
        presenter.loadUserInfo()
    }

    /**
     * These hold the last picker selection, and each is null when its index was out of range.
     */
    private var checkCity: AreaModel? = null
    private var checkProvince: AreaModel? = null
    private var checkArea: AreaModel? = null
    /**
     * Shared by loadAreaSuccess and addressSuccess, so whichever runs first builds it with its own
     * level count and the other skips building.
     */
    private lateinit var addressPicker: OptionsPickerView<AreaModel>//地址选择器
    private var logoutPop: PopupWindow? = null
    /**
     * Holds a copy of the user's hobbies that the hobby screen receives on launch.
     */
    private val hobbyList = ArrayList<HobbyModel>()
    /**
     * Fills every profile view from one UserInfoModel and re-attaches the name click listener with
     * the new bind state.
     */
    fun loadUserInfoSuccess(data: UserInfoModel) {
        user_name.text = if (data.isBindWeChat) data.nickName else App.app.getString(R.string.bind_we_chat_info)
        user_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (data.isBindWeChat) 0 else R.drawable.arrow_right_gray, 0)
        // Converts 10 dp to pixels with rounding; for example, a density of 3.0 gives 30.5, which
        // truncates to 30.
        user_name.compoundDrawablePadding = if (data.isBindWeChat) 0 else App.app.resources.displayMetrics.density.times(10).plus(0.5f).toInt()
        // mobileNumber must be non-null here, because !! throws otherwise.
        user_mobile.text = data.mobileNumber!!.encryptPhone()
        user_birthday.text = data.birthday ?: ""
        // Missing parts become empty, so a user with no city shows the province followed by two
        // spaces.
        user_address.text = "${data.province ?: ""}  ${data.city ?: ""}"
        val hobbys = data.hobbyList.joinToString("、") { value ->
            value.name
        }
        // The list is replaced rather than appended to, so repeated loads from onResume never
        // duplicate hobbies.
        hobbyList.clear()
        hobbyList.addAll(data.hobbyList)
        // Type 2 and type 3 have their own role strings, and any other value, including 1 and 0,
        // shows role_buyers.
        user_role.text = when (data.userType) {
            2 -> App.app.getString(R.string.role_twitter)
            3 -> App.app.getString(R.string.partner)
            else -> App.app.getString(R.string.role_buyers)
        }
        user_like.text = hobbys

        // The listener captures this load's data, so after binding, the next loadUserInfoSuccess
        // makes clicks do nothing.
        user_name.setOnClickListener {
            //未绑定微信
            if (!data.isBindWeChat) {
                obtainContext().weChatLogin()
            }
        }
    }

    fun loadBirthday(birthday: String) {
        user_birthday.text = birthday
    }

    @SuppressLint("SetTextI18n")
    fun loadAddress(list: List<AreaModel?>) {
        // Null entries are skipped, so for example (province, city, null) shows only the two names
        // joined by one space.
        user_address.text = list.filterNotNull().joinToString(" ") { value ->
            value.dataName
        }
    }

    /**
     * Builds a three-level picker: options2Items[i] holds the children of province i, and
     * options3Items[i][j] holds the children of city j, with empty lists where grandsonList is
     * null.
     */
    fun loadAreaSuccess(data: List<AreaModel>) {
        if (!::addressPicker.isInitialized) {//选择器只创建一次
            val options1Items = data
            val options2Items = ArrayList<List<AreaModel>>()
            val options3Items = ArrayList<List<List<AreaModel>>>()
            for (i in options1Items) {
                // Uses an empty list instead of null so that the indexes of options2Items stay
                // aligned with the provinces.
                val options2 = i.grandsonList?.toMutableList() ?: mutableListOf()
                options2Items.add(options2)
                val options31 = ArrayList<List<AreaModel>>()
                i.grandsonList?.forEach { j ->
                    val value: List<AreaModel> = j.grandsonList?.toMutableList()
                            ?: mutableListOf()
                    options31.add(value)
                }
                options3Items.add(options31)
            }
            addressPicker = OptionsPickerBuilder(obtainContext()) { options1, options2, options3, _ ->
                //返回的分别是三个级别的选中位置
                checkProvince = try {
                    data[options1]
                } catch (ex: Exception) {
                    null
                }
                checkCity = try {
                    options2Items[options1][options2]
                } catch (ex: Exception) {
                    null
                }
                checkArea = try {
                    options3Items[options1][options2][options3]
                } catch (ex: Exception) {
                    null
                }
                // The selection is sent at once when the user confirms, and null levels are passed
                // through as they are.
                presenter.editAddress(checkProvince, checkCity, checkArea)
            }.setSubmitColor(ContextCompat.getColor(App.app, R.color.colorFF6700))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(App.app, R.color.color666))//取消按钮文字颜色
                    .setDecorView(window.decorView.findViewById(android.R.id.content))//把picker添加到这个布局
                    .build<AreaModel>().apply {
                        setPicker(data, options2Items, options3Items)//三级选择器
                    }
        }
        // The listener is set on every call, but it only shows the picker once the picker exists.
        lay_address.setOnClickListener {
            if (::addressPicker.isInitialized) {
                addressPicker.show()
            }
        }
    }

    /**
     * A two-level variant of loadAreaSuccess that builds provinces and cities only.
     */
    fun addressSuccess(data: List<AreaModel>) {
        if (!::addressPicker.isInitialized) {
            val options2Items = ArrayList<List<AreaModel>>()
            for (i in data) {
                val options2 = i.grandsonList?.toMutableList() ?: mutableListOf()
                options2Items.add(options2)
            }
            addressPicker = OptionsPickerBuilder(obtainContext()) { options1, options2, _, _ ->
                //返回的分别是两个级别的选中位置
                checkProvince = try {
                    data[options1]
                } catch (ex: Exception) {
                    null
                }
                checkCity = try {
                    options2Items[options1][options2]
                } catch (ex: Exception) {
                    null
                }
                // The area level is always null for this picker.
                presenter.editAddress(checkProvince, checkCity, null)
            }.setSubmitColor(ContextCompat.getColor(App.app, R.color.colorFF6700))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(App.app, R.color.color666))//取消按钮文字颜色
                    .setDecorView(window.decorView.findViewById(android.R.id.content))//把picker添加到这个布局
                    .build<AreaModel>().apply {
                        setPicker(data, options2Items)//二级选择器
                    }
        }
        lay_address.setOnClickListener {
            if (::addressPicker.isInitialized) {
                addressPicker.show()
            }
        }
    }

    fun loadUpdateSuccess(data: UpdateModel) {
        handleUpdate(data)
    }

    /**
     * Compares the server's versionCode with the installed one and shows the popup only when the
     * server's is strictly greater.
     */
    private fun handleUpdate(data: UpdateModel) {
        val packageManager = obtainContext().packageManager
        try {
            val packInfo = packageManager.getPackageInfo(obtainContext().packageName, 0)
            val currentVersionCode = packInfo.versionCode
            //版本code比较
            if (data.versionCode > currentVersionCode)
                // Type 0 shows an optional update with a cancel button, type 1 a mandatory one
                // without it, and any other type shows nothing.
                when (data.updateType) {
                    0 -> {
                        showUpdatePop(false, data)
                    }
                    1 -> {
                        showUpdatePop(true, data)
                    }
                }
            else {
                // When the app is already current, the toast is shown only if the string resource
                // is non-empty.
                App.app.getString(R.string.update_new).apply {
                    if (this.isNotEmpty())
                        CommonUtils.showToast(App.app, this)
                }
            }
        } catch (e: Exception) {
            // Any exception here, including a failed package lookup, is only printed, and no popup
            // or toast appears.
            e.printStackTrace()
        }
    }

    private var popPrompt: PopupWindow? = null
    /**
     * Builds the update popup and saves its views in fields for the download callbacks in
     * loadFile.
     */
    private fun showUpdatePop(isMustUpdate: Boolean, updateModel: UpdateModel) {
        //升级弹框
        val view = LayoutInflater.from(obtainContext()).inflate(R.layout.pop_update, null)
        // The view is made focusable so its key listener receives the back key; the listener
        // returns true on back ACTION_DOWN, so back does not close the popup.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // MATCH_PARENT both ways, so the popup covers the whole screen behind a translucent
        // background.
        popPrompt = PopupWindow(view, MATCH_PARENT, MATCH_PARENT)
        popPrompt!!.run {
            animationStyle = R.style.mypopwindow_bottom_anim_style
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#44000000")))
            showAsDropDown(view, Gravity.CENTER, 0, 0)
        }
        //拦截返回键
        view.setOnKeyListener { _, i, keyEvent ->
            keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK
        }
        // A new popup replaces these field references, so later download callbacks update only the
        // latest popup.
        pbUpdate = view.findViewById(R.id.pb_update)
        tvLoad = view.findViewById(R.id.tv_load)
        tvEnter = view.findViewById(R.id.tv_enter)
        tvCancel = view.findViewById(R.id.tv_cancel)
        view.findViewById<TextView>(R.id.tv_version).text = updateModel.versionName//版本号
        view.findViewById<TextView>(R.id.tv_update_text).text = updateModel.updateText//版本内容
        // This local refers to the same view as the tvEnter field and hides the field inside the
        // click listener.
        val tvEnter = view.findViewById<TextView>(R.id.tv_enter)
        tvEnter.setOnClickListener {
            // This path matches the directory and name that loadFile saves to, so a finished
            // download is found here on the next click.
            val file = File("${Environment.getExternalStorageDirectory()}/download/${updateModel.apkName}")
            AndPermission.with(this@SettingActivity)
                    .runtime().permission(Permission.Group.STORAGE)
                    .onDenied { }
                    .onGranted { // Storage permission are allowed.	存储权限获取成功。
                        // A leftover file that fails the signature check is deleted and then
                        // downloaded again below.
                        if (file.exists() && !isSignedLikeApp(file)) {
                            file.delete()
                        }
                        if (file.exists()) {
                            installApk(file)
                        } else {
                            val loadUrl = updateModel.apkUrl//下载地址
                            if (loadUrl.isNotEmpty()) {
                                // Starts the download; when it succeeds, the APK is installed
                                // automatically.
                                loadFile(isMustUpdate, loadUrl, updateModel.apkName)
                                // Both buttons are hidden while downloading, and the download
                                // callbacks show them again; the progress shows instead.
                                view.findViewById<View>(R.id.ll_progress).visibility = View.VISIBLE
                                tvEnter.visibility = View.GONE
                                tvCancel?.visibility = View.GONE
                            } else {
                                // An empty apkUrl ends the flow with an error toast and closes the
                                // popup.
                                App.app.getString(R.string.update_error).apply {
                                    if (this.isNotEmpty())
                                        CommonUtils.showToast(App.app, this)
                                }
                                if (popPrompt != null) {
                                    if (popPrompt!!.isShowing) {
                                        popPrompt!!.dismiss()
                                    }
                                }
                            }
                        }
                    }
                    .start()
        }
        view.findViewById<TextView>(R.id.tv_cancel).apply {
            // A mandatory update hides cancel, so the popup can only be left by updating.
            visibility = if (isMustUpdate) {
                View.GONE
            } else {
                View.VISIBLE
            }
            setOnClickListener {
                if (popPrompt != null) {
                    if (popPrompt!!.isShowing) {
                        popPrompt!!.dismiss()
                    }
                }
            }
        }

    }

    //安装Apk
    private fun installApk(file: File) {
        // The file is checked again before install even when the caller has already checked it, so
        // every path into install passes the package and signature test.
        if (!isSignedLikeApp(file)) {
            file.delete()
            App.app.getString(R.string.update_error).apply {
                if (this.isNotEmpty())
                    CommonUtils.showToast(App.app, this)
            }
            return
        }
        AndPermission.with(this@SettingActivity)
                .install()
                .file(file)
                .start()
    }

    //校验安装包与当前应用的包名和签名一致
    @Suppress("DEPRECATION")
    private fun isSignedLikeApp(file: File): Boolean {
        // Returns true only when the archive parses, has this app's package name and has a
        // non-empty signature set equal to the installed one. Any exception gives false.
        return try {
            val pm = obtainContext().packageManager
            val ownName = obtainContext().packageName
            val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES)
            val installed = pm.getPackageInfo(ownName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive?.signatures
            val installedSigs = installed.signatures
            // Sets are compared, so signature order and repeats do not matter.
            archive != null && archive.packageName == ownName &&
                    archiveSigs != null && archiveSigs.isNotEmpty() &&
                    installedSigs != null && archiveSigs.toSet() == installedSigs.toSet()
        } catch (e: Exception) {
            false
        }
    }

    //下载更新包
    private fun loadFile(isMustUpdate: Boolean, url: String, urlName: String) {
        // Saves under the external download directory with the given name, the same path that
        // showUpdatePop checks.
        OkGo.get<File>(url).execute(object : MyFileCallback(this@SettingActivity, "${Environment.getExternalStorageDirectory()}/download", urlName) {

            override fun onStart(request: Request<File, out Request<*, *>>) {
                super.onStart(request)
            }

            // Restores the buttons that were hidden at the start of the download, relabels them
            // and installs the file without waiting for a click.
            override fun onSuccess(response: Response<File>) {
                val file = response.body()
                if (file.exists()) {
                    tvEnter?.apply {
                        visibility = View.VISIBLE
                        text = App.app.getString(R.string.update_enter)
                    }
                    tvCancel?.apply {
                        visibility = if (isMustUpdate) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        text = App.app.getString(R.string.update_enter_cancel)
                    }
                    installApk(file)//下载完成直接安装
                }
            }

            override fun downloadProgress(progress: Progress) {
                super.downloadProgress(progress)
                val totalSize = progress.totalSize.toDouble()
                val currentSize = progress.currentSize.toDouble()
                // Rounds to a whole percent; for example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                // While nothing has arrived yet, the bar stays at 0.
                val percent = if (currentSize > 0) {
                    Math.round(Arith.mul(Arith.div(currentSize, totalSize), 100.0)).toInt()
                } else {
                    0
                }
                pbUpdate?.progress = percent
                tvLoad?.text = String.format(App.app.getString(R.string.update_size), percent)
            }

            // Shows the enter button again with retry text, so a click starts a new download.
            override fun onError(response: Response<File>) {
                super.onError(response)
                tvEnter?.apply {
                    visibility = View.VISIBLE
                    text = App.app.getString(R.string.update_more)
                }
                tvCancel?.apply {
                    visibility = if (isMustUpdate) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                App.app.getString(R.string.update_error).apply {
                    if (this.isNotEmpty())
                        CommonUtils.showToast(App.app, this)
                }
            }
        })
    }

    private var tvEnter: TextView? = null
    private var tvCancel: TextView? = null
    private var tvLoad: TextView? = null
    private var pbUpdate: ProgressBar? = null

    private fun exitLogin() {
        // The confirm button triggers logout, and logoutSuccess later closes this same popup.
        val view = PopupWindowAll().popView(obtainContext())
        logoutPop = PopupWindowAll().popShow(view, App.app.getString(R.string.exit_login), "",
                true, false)
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            presenter.logout()
        }
    }

    /**
     * Created on first use and shared by the birthday and update flows.
     */
    val dialogLoading: QMUITipDialog by lazy {
        CommonUtils.dialogLoading(obtainContext())
    }

    /**
     * Also closes the loading dialog, so a failed request does not leave the spinner showing.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    /**
     * 关闭相关的dialog
     */
    fun closeDialog() {
        if (dialogLoading.isShowing)
            dialogLoading.dismiss()
    }

    /**
     * Closes the confirm popup and broadcasts LogoutMessage on RxBus for any subscriber to act on.
     */
    fun logoutSuccess() {
        if (logoutPop != null) PopupWindowAll().closePop(logoutPop!!)
        RxBus.post(LogoutMessage)
    }

    private val bindWeChatResultPop: BindWeChatResultPop by lazy {
        BindWeChatResultPop(obtainContext())
    }

    /**
     * After a successful bind, the profile is reloaded so the nickname replaces the bind prompt.
     * The result popup is shown in either case.
     */
    fun bindWeChatSuccess(data: BindWeChatModel) {
        if (data.isBind) {
            presenter.loadUserInfo()
        }
        bindWeChatResultPop.isBind = data.isBind
        bindWeChatResultPop.showPopupWindow()
    }
}

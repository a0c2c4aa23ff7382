/*
 * Sets up the process-wide application object: on creation it publishes itself as the singleton,
 * opens the ObjectBox store, starts the Mob and Bugly SDKs, registers activity lifecycle tracking
 * and listens for network changes through both a connectivity callback and a broadcast receiver. A
 * started-activity counter marks when the app comes back to the foreground, and the next resume
 * then fetches the version list and asks a BaseActivity to show an update. The user profile is
 * kept as JSON in the ObjectBox user box: updateUserInfo writes it, userInfo reads it and logout
 * wipes it. The store is built in onCreate, so boxStore and userBox must not be read before then.
 */
package com.raltadex.distribution

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import androidx.multidex.MultiDex
import com.raltadex.distribution.api.otherApi
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.box.MyObjectBox
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.config.UpdateStore
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.NetChangedMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.gson
import com.raltadex.distribution.ext.toJson
import com.raltadex.distribution.ext.versionCode
import com.raltadex.distribution.page.splash.UpdateModel
import com.raltadex.distribution.page.splash.isUpdate
import com.raltadex.distribution.page.splash.updateVersion
import com.raltadex.distribution.page.user.DBUserModel
import com.raltadex.distribution.page.user.DBUserModel_
import com.raltadex.distribution.page.user.UserInfoModel
import com.raltadex.distribution.receiver.NetStateReceiver
import com.mob.MobSDK
import com.tencent.bugly.crashreport.CrashReport
import io.objectbox.Box
import io.objectbox.BoxStore
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class App : Application() {
    private lateinit var boxStoreTmp: BoxStore

    /**
     * The lazy delegate reads boxStoreTmp on first access, which throws if initObjectBox has not
     * run yet; after that the store is cached.
     */
    val boxStore: BoxStore by lazy { boxStoreTmp }

    val userBox: Box<DBUserModel> by lazy { boxStore.boxFor(DBUserModel::class.java) }

    private val netStateReceiver: NetStateReceiver by lazy { NetStateReceiver() }

    /**
     * While this is false, foreground resumes skip the version check entirely.
     */
    var isCheckUpdate = false

    companion object {
        lateinit var appTmp: App

        /**
         * Reading app before onCreate assigns appTmp throws; after that, the first read caches
         * this instance.
         */
        val app: App by lazy { appTmp }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the init calls, so App.app is already usable while they run.
        appTmp = this
        initObjectBox()
        initMob()
        initBugly()
        initLifecycleCallback()

        // 注册网络监听
        val connectivity =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With a default request, onAvailable fires when a matching network becomes usable. Each
        // time, it posts a NetChangedMessage with no payload on RxBus for subscribers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivity.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network?) {
                        super.onAvailable(network)
                        RxBus.post(NetChangedMessage(null))
                    }

                    override fun onLost(network: Network?) {
                        super.onLost(network)
                    }

                })
        }

        // The receiver gets the system connectivity, ethernet and Wi-Fi state broadcasts, plus a
        // custom action the app can send itself.
        val netFilter = IntentFilter()
        netFilter.addAction("CUSTOM_ANDROID_NET_CHANGE_ACTION")
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        netFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        netFilter.addAction("android.net.ethernet.STATE_CHANGE");

        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        netFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)

        // Registered with the context: the system's network broadcasts never reach a local one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(netStateReceiver, netFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(netStateReceiver, netFilter)
        }
    }

    /**
     * Counts the activities between onActivityStarted and onActivityStopped. Each change is a
     * single atomic read-modify-write.
     */
    val activityCount = AtomicInteger()
    /**
     * Set in onActivityStarted and cleared after the next resume has done its check.
     */
    internal var isForeground = false

    private val lifecycleCallbacks by lazy { object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        }

        /**
         * Example: with no started activity, getAndIncrement returns 0, so the flag is true and
         * the count becomes 1. A second activity starting over it gets 1 back, which gives false.
         */
        override fun onActivityStarted(activity: Activity?) {
            // Counted from start to stop, so an activity paused and resumed without being stopped
            // is counted once. True only when no activity was started yet: the app comes to the
            // foreground.
            isForeground = activityCount.getAndIncrement() <= 0
        }

        override fun onActivityResumed(activity: Activity) {
            if (isCheckUpdate && isForeground) {
                // The list arrives asynchronously, and the returns inside the lambda only end the
                // lambda.
                loadUpdate(activity) { list ->
                    (activity as? BaseActivity)?.let {
                        if (!list.isUpdate(versionCode)) {
                            return@loadUpdate
                        }
                        val update = list.updateVersion(versionCode)
                        if (update != null) {
                            // An update with updateType 1 is dropped while
                            // UpdateStore.ignoreSoftUpdate is set. Any other update is shown only
                            // if checkUpdate finds its version code above the installed one.
                            if (update.updateType == 1 && UpdateStore.ignoreSoftUpdate) {
                                return@loadUpdate
                            }
                            if (checkUpdate(update)) {
                                it.update(update)
                            }
                        }
                    }
                }
            }
            // Only the resume that follows that start checks, not a later resume without a stop.
            isForeground = false
        }

        override fun onActivityPaused(activity: Activity?) {
        }

        override fun onActivityStopped(activity: Activity?) {
            // When the last activity stops, the count drops to zero and the flag turns true. The
            // next start recomputes it from the count, so it only gates the resume after such a
            // start.
            isForeground = activityCount.decrementAndGet() <= 0
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
        }

    } }

    private fun initLifecycleCallback() {
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun initMob() {
        MobSDK.init(this)
    }

    /**
     * Compares the offered version code with the installed one, using the long code from API 28
     * and the int code below that. Example: installed 12 and offered 13 gives true; offered 12
     * gives false. Any lookup failure is printed and treated as no update.
     */
    internal fun checkUpdate(data: UpdateModel): Boolean {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)

            val nowCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
            return data.versionCode > nowCode
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private fun initBugly() {
        val application: Context = applicationContext
        // 获取当前包名
        val packageName = application.packageName
        // 获取当前进程名
        val processName = CommonUtils.getProcessName(android.os.Process.myPid())
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(application)
        // Crash reports are uploaded only from the main process, whose name equals the package
        // name, or when the process name cannot be found.
        strategy.isUploadProcess = processName == null || processName == packageName
        // 初始化Bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    private fun initObjectBox() {
        boxStoreTmp = MyObjectBox.builder()
            .androidContext(this)
            .build()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so the secondary dex files are loaded before any
        // init code needs their classes.
        MultiDex.install(base)
    }

    /**
     * Clears the stored token and every row in the user box, not only the current user's row.
     */
    fun logout() {
        AuthStore.removeToken()
        userBox.removeAll()
    }

    fun updateUserInfo(userInfo: UserInfoModel) {
        // Reuses the row that already holds this userId, so put updates it; with no match, a fresh
        // model is inserted. The profile is stored in its JSON form.
        val model: DBUserModel = userBox.query().equal(DBUserModel_.userId, userInfo.userId)
            .build().findFirst() ?: DBUserModel()

        model.userId = userInfo.userId
        model.userInfo = userInfo.toJson()
        userBox.put(model)
    }

    /**
     * Computed on each read: it finds the first row labelled "storage" and parses its JSON back
     * into a UserInfoModel. It gives null when no such row exists.
     */
    val userInfo: UserInfoModel? get() {
        val userModel =
            userBox.query().equal(DBUserModel_.dbLabel, "storage").build().findFirst()
        return if (userModel != null) {
            gson.fromJson(userModel.userInfo, UserInfoModel::class.java)
        } else null
    }

    /**
     * Does nothing for activities that are not a BaseActivity. The request runs in a coroutine
     * launched on the activity, and the callback gets the list only when the response reports
     * success; otherwise it is never called.
     */
    fun loadUpdate(activity: Activity, update: (List<UpdateModel>) -> Unit) {
        if (activity !is BaseActivity) return
        activity.apply {
            launch {
                val result = otherApi.versionList(1)
                if (result.success) {
                    val list = result.data!!.list!!
                    update(list)
                }
            }
        }
    }
}

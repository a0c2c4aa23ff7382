/*
 * Base for screens: it inflates layoutRes, runs initViews once the view exists, and clears Rx
 * subscriptions with the view. It cancels its own MainScope coroutines when the fragment is
 * destroyed. showError is where presenter failures arrive, through IView, and become a toast.
 */
package com.raltadex.distribution.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import retrofit2.HttpException

/**
 * 项目的Fragment基类
 */
abstract class BaseFragment : Fragment(), IView, CoroutineScope by MainScope() {

    private lateinit var mDisposes: CompositeDisposable
    /**
     * The getter creates a container if it is read before onCreateView has set one, so subclasses
     * never hit an uninitialized lateinit.
     */
    protected val disposes: CompositeDisposable
        get() {
            mDisposes = if (this::mDisposes.isInitialized) {
                mDisposes
            } else {
                CompositeDisposable()
            }
            return mDisposes
        }
    var instanceState: Bundle? = null
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new container for each created view, so subscriptions from one view lifecycle never
        // mix with the next.
        mDisposes = CompositeDisposable()
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposes.dispose()
        // A disposed CompositeDisposable disposes anything added later straight away, so it is
        // replaced before the view can be created again.
        mDisposes = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    override fun showError(error: Throwable) {
        // Examples: HTTP 403 gives the auth message, 503 the server message, and 404 the network
        // message. The timeout and unknown-host branches sit above IOException, because both are
        // subclasses of it and would otherwise be caught there.
        val msg = when (error) {
            is HttpException -> {
                when (error.code()) {
                    403 -> {
                        App.app.getString(R.string.nor_auth_err)
                    }
                    in 500..599 -> {
                        App.app.getString(R.string.nor_server_err)
                    }
                    else -> {
                        App.app.getString(R.string.nor_net_err)
                    }

                }

            }
            is SocketTimeoutException -> {
                App.app.getString(R.string.nor_time_out)
            }
            is UnknownHostException -> {
                App.app.getString(R.string.nor_server_err)
            }
            is IOException -> {
                App.app.getString(R.string.nor_net_err)
            }
            else -> {
                error.message ?: App.app.getString(R.string.nor_net_err)
            }
        }
        error.printStackTrace()
        if (this is Page<*>) {
            loadError()
        }
        // An error whose message is an empty string shows no toast, although the stack trace is
        // still printed.
        if (msg.isNotEmpty()) {
            CommonUtils.showToast(App.app, msg)
        }
    }

    /**
     * Throws if the fragment is not attached to an activity.
     */
    override fun obtainContext(): FragmentActivity = activity!!

    abstract val layoutRes: Int
}

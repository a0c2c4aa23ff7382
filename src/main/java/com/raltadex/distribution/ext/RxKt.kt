/*
 * Helpers for Rx network calls: normalScheduler runs the upstream on the IO pool and delivers
 * results on the Android main thread, while normalError turns any error into a RetWrapper holding
 * a localized message, so subscribers get a normal item instead of onError.
 */
package com.raltadex.distribution.ext

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.api.RetWrapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

fun <T> Observable<T>.normalScheduler() = subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())


fun <T> Observable<RetWrapper<T>>.normalError() = this.onErrorReturn {
    it.printStackTrace()
    // SocketTimeoutException and UnknownHostException are both IOException subclasses, so their
    // branches must come before the IOException branch or they would get the generic network text.
    when (it) {
        is HttpException -> {
            // Only 403 keeps its own code; every other case yields -1. For example, HTTP 502 falls
            // in 500 until 600 and gets the server-error text, while 404 gets the network-error
            // text.
            when (it.code()) {
                403 -> RetWrapper<T>(
                    403,
                    App.app.getString(R.string.nor_auth_err),
                    null
                )
                in 500 until 600 -> RetWrapper<T>(
                    -1,
                    App.app.getString(R.string.nor_server_err),
                    null
                )
                else ->
                    RetWrapper<T>(
                        -1,
                        App.app.getString(R.string.nor_net_err),
                        null
                    )
            }
        }
        is SocketTimeoutException -> RetWrapper<T>(
            -1,
            App.app.getString(R.string.nor_time_out),
            null
        )
        is UnknownHostException -> RetWrapper<T>(
            -1,
            App.app.getString(R.string.nor_server_err),
            null
        )
        is IOException -> RetWrapper<T>(
            -1,
            App.app.getString(R.string.nor_net_err),
            null
        )
        else -> RetWrapper<T>(-1, it.message ?: App.app.getString(R.string.nor_net_err), null)
    }
}

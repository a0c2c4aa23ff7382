/*
 * Configures one shared OkHttp client and the Retrofit instances built on it, and streams file
 * downloads through that same client. Interceptors run in the order they are added: URL editing,
 * basic logging, attaching the stored bearer token, taking in refreshed tokens, rewriting
 * unsuccessful responses into a JSON RetWrapper body, and error handling. AuthStore holds the
 * token that both token interceptors read and update. downloadFileTo wraps one asynchronous call
 * in an Observable that emits a single DownloadResult.
 */
package com.raltadex.distribution.config

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.api.RetWrapper
import com.raltadex.distribution.ext.LogoutMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.firstNonEmpty
import com.raltadex.distribution.ext.gson
import com.raltadex.distribution.ext.toJson
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val BASE_URL = "https://api.shop.example:8081/"
private const val CONTRACT_URL = "https://contract.shop.example:5100/contract/"
/**
 * Lazy, so the client is built once on first use and shared by every Retrofit instance and every
 * download.
 */
private val httpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .authenticator { _, _ ->
            RxBus.post(LogoutMessage)
            // OkHttp calls this on a 401 challenge; returning null gives up on retrying, so the
            // 401 passes on while a LogoutMessage is broadcast.
            null
        }
        .addInterceptor(EditUrlInterceptor())
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
        .addInterceptor(Interceptor {
            var url = ""
            val request = it.request()
            val builder = request.newBuilder()
            val header = request.header("Authorization")
            // Attach the stored token unless the request already carries one
            if (header.isNullOrEmpty()) {
                // Drops an empty Authorization header so it is not sent next to the bearer header
                // added below.
                builder.removeHeader("Authorization")
                url = request.url().toString()
                // The version-check URL never gets a token, and an empty stored token adds
                // nothing.
                if (!isUpdateUrl(url) && AuthStore.token.isNotEmpty()) {
                    builder.addHeader(
                        "Authorization",
                        "Bearer ${AuthStore.token}"
                    )
                }
            }
            // Added to every request, including ones whose caller set Authorization.
            builder.addHeader("Auth-Agent", "distribution.android.1.2.0")
            it.proceed(builder.build())
        })
        .addInterceptor(Interceptor {
            val response = it.proceed(it.request())
            // Defaults to "0", so a response without the header skips the refresh branch.
            val refresh = response.header("refresh", "0")
            val token = response.header("token")
            var result = response
            // The server hands out a new token through the "refresh" and "token" headers
            if (refresh == "1" && AuthStore.token != token) {
                // The new token is stored before the request is rebuilt, so the retry and later
                // requests use it.
                AuthStore.refreshToken(token!!)
                val request = response.request()
                val builder = request.newBuilder()
                if (!request.header("Authorization").isNullOrEmpty()) {
                    builder.removeHeader("Authorization")
                }
                if (AuthStore.token.isNotEmpty() && (!isUpdateUrl(request.url().toString()))) {
                    builder.addHeader("Authorization", "Bearer $token")
                }
                // A failed response is retried once with the new token on a plain OkHttpClient
                // that has none of these interceptors; a successful response is kept.
                result = if (response.code() != NetConst.SUCCESS) {
                    response.close()
                    OkHttpClient().newCall(builder.build()).execute()
                } else {
                    response
                }
            }
            // Any code other than NetConst.SUCCESS is closed and replaced by a body holding
            // RetWrapper(-1, server error text); the original status code is kept.
            if (result.code() != NetConst.SUCCESS) {
                result.close()
                askResponse(result, RetWrapper(-1, App.app.getString(R.string.nor_server_err), null))
            } else {
                result
            }
        })
        .addInterceptor(ErrorHandlerInterceptor())
        .build()
}

/**
 * Exact string match, so a query string or a trailing slash does not count.
 */
fun isUpdateUrl(url: String) : Boolean {
    return url == "${BASE_URL}version/editionByType"
}

fun isLoginUrl(url: String): Boolean {
    return url == "${BASE_URL}mms/wechatLogin" || url == "${BASE_URL}mms/mobileLogin"
}

private val httpUrl: HttpUrl.Builder by lazy {
    HttpUrl.Builder()
}

/**
 * Keeps the status, headers and request of the given response and swaps only the body for the JSON
 * of retWrapper.
 */
internal fun<T> askResponse(response: Response, retWrapper: RetWrapper<T>): Response{
    return response.newBuilder()
        .body(ResponseBody.create(MediaType.parse("application/json"), retWrapper.toJson()))
        .build()
}


/**
 * Every Retrofit built here uses httpClient, so all of its interceptors apply.
 */
internal fun buildRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(httpClient)
        .build()

val retrofit: Retrofit by lazy { buildRetrofit(BASE_URL) }

/**
 * Each subscription starts one enqueued call and emits one DownloadResult, followed by onComplete;
 * failures arrive as DownloadFailure values, not through onError.
 */
fun String?.downloadFileTo(dest: String): Observable<DownloadResult> {
    return Observable.create { emitter ->
        val call =
            httpClient.newCall(Request.Builder().url(this ?: "").build())
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Every transport IOException is reported with code 404, whatever its cause.
                emitter.onNext(DownloadFailure(404, e.message ?: ""))
                emitter.onComplete()
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code()
                val body = response.body()
                if (code != NetConst.SUCCESS || body == null) {
                    val msg = response.message()
                    emitter.onNext(DownloadFailure(code, msg))
                    emitter.onComplete()
                    return
                }
                val buffer = ByteArray(2048)
                val len = body.contentLength()
                val stream = body.byteStream()
                // For example, a URL ending in "/a/b.apk" gives "b.apk".
                val urlFileName = response.request().url().url().toString().split("/").last()
                val headerFileName = getHeaderFileName(response)
                // Prefer the name from Content-Disposition, fall back to the last URL segment
                val name = firstNonEmpty(headerFileName, urlFileName)
                val file = File("$dest/$name")
                // Rejects names that resolve outside dest; for example, "../x" resolves to dest's
                // parent, so only files directly inside dest get written.
                if (file.canonicalFile.parentFile != File("$dest/").canonicalFile) {
                    stream.close()
                    emitter.onNext(DownloadFailure(code, "Invalid file name"))
                    emitter.onComplete()
                    return
                }
                // A write error becomes a DownloadFailure, and the finally block closes the input
                // stream on every path.
                try {
                    FileOutputStream(file).use { fos ->
                        var data = stream.read(buffer)
                        while (data != -1) {
                            fos.write(buffer, 0, data)
                            data = stream.read(buffer)
                        }
                        fos.flush()
                    }
                } catch (e: IOException) {
                    emitter.onNext(DownloadFailure(code, e.message ?: ""))
                    emitter.onComplete()
                    return
                } finally {
                    stream.close()
                }
                emitter.onNext(DownloadSuccess(file))
                emitter.onComplete()
            }
        })
        // Disposing cancels the OkHttp call, and isDisposed reports whether the call is cancelled.
        emitter.setDisposable(object : Disposable {
            override fun isDisposed(): Boolean {
                return call.isCanceled
            }

            override fun dispose() {
                call.cancel()
            }
        })
    }
}

/**
 * Splits the header on "; " and takes the second piece with "filename=" and quotes removed; for
 * example, attachment; filename="a.apk" gives "a.apk". A missing or blank header, or one with a
 * single piece, gives "".
 */
private fun getHeaderFileName(response: Response): String {
    val dispositionHeader = response.header("Content-Disposition") ?: return ""
    if (dispositionHeader.isBlank()) return ""
    dispositionHeader.replace("attachment;filename=", "")
    dispositionHeader.replace("filename*=utf-8", "")
    val strings = dispositionHeader.split("; ").dropLastWhile { it.isEmpty() }.toTypedArray()
    return if (strings.size > 1) {
        strings[1].replace("filename=", "")
            .replace("\"", "")
    } else ""
}

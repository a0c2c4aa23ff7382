/*
 * Checks HTTP 200 responses whose body is JSON by parsing them into RetWrapper and reacts to
 * business codes. On TOKEN_FAILURE it calls askResponse and posts TokenFailureMessage. On FREEZE
 * it calls askResponse for login URLs and otherwise logs out and posts FreezeMessage. The response
 * from chain.proceed is always returned.
 */
package com.raltadex.distribution.config

import com.raltadex.distribution.App
import com.raltadex.distribution.api.RetWrapper
import com.raltadex.distribution.ext.FreezeMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.TokenFailureMessage
import com.raltadex.distribution.ext.gson
import com.raltadex.distribution.ext.isJSON
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders
import java.nio.charset.Charset

/**
 *处理http 状态200，但是接口返回非200定义code的拦截器
 */
class ErrorHandlerInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response?.apply {
            val body = this.body()
            val code = this.code()
            if (code == NetConst.SUCCESS && body != null && HttpHeaders.hasBody(this)) {
                val source = body.source()
                // request(Long.MAX_VALUE) buffers the whole body, and reading a clone of that
                // buffer below leaves the bytes in place for whoever reads the response later.
                source.request(java.lang.Long.MAX_VALUE)
                val buffer = source.buffer()
                val utf8 = Charset.forName("UTF-8")
                var charset = utf8
                val contentType = body.contentType()
                if (contentType != null) {
                    // Falls back to UTF-8 when the content type has no charset parameter.
                    charset = contentType.charset(utf8)
                }
                val json = buffer.clone().readString(charset)
                if (isJSON(json)) {
                    val jsonError = gson.fromJson(json, RetWrapper::class.java)
                    // Any other business code passes through unchanged.
                    when (jsonError.code) {
                        NetConst.TOKEN_FAILURE -> {
                            //token失效
                            askResponse(response,RetWrapper(-1,"",null))
                            RxBus.post(TokenFailureMessage)
                        }
                        NetConst.FREEZE -> {
                            //账号被冻结
                            val url = response.request().url().toString()
                            if(isLoginUrl(url)){
                                //登录出不重启页面
                                askResponse(response,RetWrapper(-1,"",null))
                            }else{
                                App.app.logout()
                                RxBus.post(FreezeMessage)
                            }
                        }
                    }
                }
            }
        }
        return response
    }
}

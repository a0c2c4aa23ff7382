/*
 * Adds a version segment to outgoing request URLs. Each NetConst.version key with a listed path
 * found in the URL is collected, and the first key in string sort order is inserted before the
 * query or appended to the end.
 */
package com.raltadex.distribution.config

import okhttp3.Interceptor
import okhttp3.Response

class EditUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var url = request.url().toString()
        var map = LinkedHashMap<String, List<String>>()
        for (entry in NetConst.version) {
            //判断是否包含对应的地址
            if (entry.value.find { url.contains(it) }.isNullOrEmpty().not()) {
                map[entry.key] = entry.value
            }
        }
        //取排序后的第一个版本号
        if (map.isNotEmpty()) {
            //如果有参数，版本号插在参数之前
            if (url.contains("?")) {
                // For example, .../gms/shop/shopList?id=1 becomes .../gms/shop/shopList/1.2?id=1,
                // with the segment placed before the first '?'.
                url = StringBuilder(url).insert(url.indexOf("?", 0, false), "/" + map.keys.toList().sorted()[0]).toString()
            } else {
                url += "/" + map.keys.toList().sorted()[0]
            }
            request = request.newBuilder().url(url).build()
        }

        return chain.proceed(request)
    }
}

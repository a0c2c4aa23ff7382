package com.raltadex.distribution.ext

/**
 * 网络状态发生变化
 */
data class NetChangedMessage(
    val type: NetUtils.NetType?
)

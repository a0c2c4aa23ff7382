package com.raltadex.distribution.wxapi

/**
 * The map Alipay's PayTask.payV2 returns: resultStatus ("9000" paid, "6001" cancelled, ...) and
 * the raw result string.
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
}

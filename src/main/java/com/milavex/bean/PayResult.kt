package com.milavex.bean

/**
 * 支付宝支付结果：PayTask.payV2 返回的 Map 中的 resultStatus（9000 成功，6001 取消）与 result
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
}

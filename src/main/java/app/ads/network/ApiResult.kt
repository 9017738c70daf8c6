/*
 * Wraps one HTTP reply. isSuccess needs code 200 and infoCode 254, and getBody reads the "body"
 * JSON field only for a successful result.
 */
package app.ads.network

import org.json.JSONObject

class ApiResult(
    /** 响应状态码 */
    var code: Int,
    var infoCode: Int = -1,
    /** 响应数据 */
    var data: String,
    /** 提示信息 */
    var message: String,
    /** 是否提示信息 */
    var notify: Boolean = true
) {
    private var body: String? = null

    init {
        if (code == 200) {
            try {
                val jsonObj = JSONObject(data)
                val infoArr = jsonObj.optJSONArray("info")
                // When the data parses, this overwrites any infoCode passed in. A missing "info"
                // array gives -1, and an array with no element 1 gives 0.
                infoCode = infoArr?.optInt(1) ?: -1
            } catch (_: Exception) {
                // 解析失败时保持 infoCode 原值
            }
        }
    }

    val isSuccess: Boolean
        get() = (code == 200 && infoCode == 254)

    /**
     * The text is cached on the first call, so later changes to data or code don't change what
     * this returns.
     */
    fun getBody(): String {
        return body ?: (if (isSuccess) {
            JSONObject(data).optString("body", "")
        } else "").also { body = it }
    }
}

/*
 * Holds the parts of one request and builds its URL. Country code, package name and app version
 * name are added as query parameters ahead of suffix.
 */
package app.ads.network

import android.provider.Settings
import app.ads.device.DeviceState
import app.config.MmkvStore
import app.network.cache.DataCache
import com.evlavia.fast.PrivateApplication

class RequestData {
    var baseUrl: String = ""
    var suffix: String = ""
    var extraParams: String = ""
    /**
     * infoNotVerifyCall copies this into ApiResult.notify.
     */
    var shouldVerify: Boolean = true

    /**
     * 拼接带公共参数的请求地址
     *
     * @return 地址
     */
    fun buildUrl(): String {
        // Locks on DataCache's companion so that concurrent callers create at most one DataCache
        // instance.
        synchronized(DataCache.Cache) {
            if (DataCache.instance == null) {
                DataCache.instance = DataCache()
            }
            DataCache.instance!!
        }
        // 国家码为空时从本地存储读取，默认值为 android_id
        if (DeviceState.countryCode == "") {
            // With no code held in DeviceState.countryCode, the stored "myCountryCode" is read,
            // falling back to ANDROID_ID.
            val androidId: String = Settings.System.getString(
                PrivateApplication.getAppContext().contentResolver,
                Settings.Secure.ANDROID_ID
            )
            DeviceState.countryCode = MmkvStore.getValue(
                "myCountryCode",
                androidId
            )
        }
        // Example: baseUrl "B", code "US", package "a.b", version "1.0" and suffix "&x=1" give
        // "B?shocks=US&decay=a.b&searc=1.0&x=1". suffix is appended raw, so it needs its own
        // leading "&".
        return baseUrl + "?shocks=" + DeviceState.countryCode +
                "&decay=" + PrivateApplication.getAppContext().packageName +
                "&searc=" + PrivateApplication.getAppContext().packageManager.getPackageInfo(
            PrivateApplication.getAppContext().packageName, 0
        ).versionName +
                suffix
    }
}

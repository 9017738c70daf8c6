/*
 * Handles the IP lookup reply. On success it sets DeviceState.countryCode from the body, persists
 * it, passes it to AnalyticsReporter and fires one-time start events. It then always forwards the
 * result to action and logs AdminSuccess or AdminFailed with the ipUrl address. All state updates
 * happen before action runs, so action sees the new country code, and a failed result leaves
 * stored values untouched.
 */
package app.config

import android.os.Bundle
import android.provider.Settings
import app.ads.device.DeviceState
import app.ads.network.ApiResult
import app.analytics.AnalyticsReporter
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class IpConfigHandler(private val action: ((ApiResult) -> Unit)?) :
    Lambda<Unit>(1), Function1<ApiResult, Unit> {
    override fun invoke(it: ApiResult) {
        val respText = it.getBody()
        if (it.isSuccess && respText != "") {
            // getBody returns its cached text, so this parses the same string that was checked
            // above.
            val json = JSONObject(it.getBody())
            val info = json.optJSONArray("country")
            // Element 1 of the "country" array becomes the code; a missing array gives "", which
            // is not stored, so the fallback below reads the last stored code.
            DeviceState.countryCode = info?.optString(1) ?: ""

            if (DeviceState.countryCode != "") MmkvStore.putValue(
                "myCountryCode",
                DeviceState.countryCode
            )

            // With nothing stored yet, ANDROID_ID becomes the country code.
            if (DeviceState.countryCode == "") {
                val androidId: String = Settings.System.getString(
                    PrivateApplication.getAppContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                DeviceState.countryCode = MmkvStore.getValue(
                    "myCountryCode",
                    androidId
                )
            }

            AnalyticsReporter.country = DeviceState.countryCode
            // appColdAfter is logged only while AnalyticsReporter.initialized is still false, and
            // the flag is set first.
            if (!AnalyticsReporter.initialized) {
                AnalyticsReporter.initialized = true
                AnalyticsReporter.logNoneEvent("appColdAfter", null)
            }
            val isFristTime = MmkvStore.getValue(
                "first_start",
                true
            )
            // A missing first_start key reads as true. It is set to false before logging, so
            // fristOpenMan is logged once per stored state.
            if (isFristTime == true) {
                MmkvStore.putValue(
                    "first_start",
                    false
                )
                AnalyticsReporter.logNoneEvent("fristOpenMan", null)
            }
            // stateIp copies whatever country ended up set, so it may hold the ANDROID_ID
            // fallback.
            MmkvStore.putValue(
                "stateIp",
                AnalyticsReporter.country
            )
        }

        action?.invoke(it)

        val name = if (it.isSuccess) "AdminSuccess" else "AdminFailed"
        val time = Bundle().apply {
            putString(
                "name",
                "https://api.service.example" +
                        PrivateApplication.getAppContext().resources.getString(R.string.ipUrl)
            )
        }
        AnalyticsReporter.logNoneEvent(name, time)
    }
}

/*
 * Builds a JSON report of device identifiers, model, locale, OS release and the app's package name
 * and version, then posts it to the URL held in the logUrl string resource. invoke first records
 * the advertising id and ad-tracking flag in DeviceState and persists them. It then assembles the
 * body from single-quoted text fragments that org.json parses leniently. The body goes to
 * PrivateOkHttpClient.postInfo with a LogConfigHandler, so invoke returns before the network call
 * runs.
 */
package app.ads.device

import android.os.Build
import android.provider.Settings
import app.ads.network.PrivateOkHttpClient
import app.ads.network.RequestData
import app.config.LogConfigHandler
import app.config.MmkvStore
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * This sends info about user's device.
 */

object DeviceInfoReporter : (String, Int) -> Unit {


    /**
     * Invoke report.
     */
    override fun invoke(id: String, limitAdTracking: Int) {
        // The not-yet-known markers "-1" and -1 are not stored, so the fallbacks below read the
        // last known values.
        DeviceState.advertisingId = id
        if (id != "-1") MmkvStore.putValue("gId", id)

        DeviceState.limitAdTracking = limitAdTracking
        if (limitAdTracking != -1) MmkvStore.putValue("isLimitAdTracking", limitAdTracking)
        // The env array holds one object parsed from this fixed text.
        val logEnv = "{'pa': ['svss']}"
        val logParam = JSONObject(logEnv)

        // The opening brace here is closed only at the end of log3, so the fragments parse only
        // once they are joined at logInfo.
        val log = "{'hump': ${System.currentTimeMillis()}," +
                " 'sai': '${Settings.System.getString(PrivateApplication.context.contentResolver, Settings.Secure.ANDROID_ID)}', " +
                " 'shar': '',"
        // When id is "-1" the stored gId is sent, or "" if none was ever stored.
        val log1 = log + " 'col': '${
            if (DeviceState.advertisingId == "-1") MmkvStore.getValue(
                "gId",
                ""
            ) else DeviceState.advertisingId
        }',"
        // Same fallback for the flag, defaulting to 0; it is written unquoted so it parses as a
        // number.
        val log2 = " 'ga': ${
            if (DeviceState.limitAdTracking == -1) {
                MmkvStore.getValue("isLimitAdTracking", 0)
            } else {
                DeviceState.limitAdTracking
            }
        }, "

        val log3 = " 'fo': '${Build.MODEL}', " +
                " 'kn': '${Locale.getDefault()}', " +
                " 'dow': 'Build/${Build.ID}', " +
                " 'airp': 'android'," +
                " 'analy': '${Build.VERSION.RELEASE}'}"

        val logInfo = "$log1$log2$log3"
        val logParamInfo = JSONObject(logInfo)

        val p =
            "[{'ra': '${PrivateApplication.context.packageName}'}, {'sh': '${
                PrivateApplication.context.packageManager.getPackageInfo(
                    PrivateApplication.context.packageName,
                    0
                ).versionName
            }'}]"

        val pparam = JSONArray(p)

        val params = JSONObject()
        val envs = JSONArray()
        envs.put(logParam)
        // env goes inside the log object, giving a body shaped {"log": {..., "env": [...]}, "p":
        // [...]}.
        logParamInfo.put("env", envs)

        params.put("log", logParamInfo)
        params.put("p", pparam)

        val jsonInfo = params.toString()
        val logUrl = PrivateApplication.context.resources.getString(R.string.logUrl)

        val options = RequestData().apply {
            baseUrl = logUrl
            suffix = ""
            extraParams = jsonInfo
            // postInfo copies shouldVerify into the notify field of every ApiResult it produces.
            shouldVerify = true
        }
        // The result goes only to LogConfigHandler; nothing is returned to invoke's caller.
        PrivateOkHttpClient.postInfo(options, LogConfigHandler(null))
    }
}

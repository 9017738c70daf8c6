/*
 * Base for interstitial wrappers, built around a CallbackDelegate whose hooks record the load
 * time, update AdManager's show and click counts and post JSON events to the log server before
 * deferring to CallbackDelegate, whose delegate attachCallback sets. reportEvent merges the per-ad
 * block from buildEventJson with device fields and the app's package and version. Subclasses
 * supply loading and showing; createView returns null here.
 */
package app.ads.interstitial.base

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.View
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.callback.CallbackDelegate
import ad.base.BaseAd
import app.ads.model.AdInfo
import app.config.LogConfigHandler
import app.config.MmkvStore
import app.ads.device.ClickLimiter
import app.ads.device.DeviceState
import app.ads.network.PrivateOkHttpClient
import app.ads.network.RequestData
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

open class InterstitialAdTracker(@JvmField var adLocation: AdManager.AdLocation) : BaseAd() {

    /**
     * Counts clicks on this instance only, and nothing here resets it: a value of 1 sends 'com',
     * and any value above 1 sets the repeat-click limit and enables 'hem' in reportSession.
     */
    @JvmField
    var clickCount = 0

    @kotlin.jvm.JvmField
    var eventListener: CallbackDelegate = object : CallbackDelegate() {
        override fun onAdLoaded() {
            // Stored in loadTime before the event is forwarded, so the load moment is already set
            // when the callback runs.
            loadTime = System.currentTimeMillis()
            super.onAdLoaded()
        }

        override fun onAdClicked() {
            AdManager.setClickCount(adLocation)
            clickCount++
            if (clickCount == 1) {
                reportEvent("com")
            }

            if (clickCount > 1) {
                // Repeated clicks: limit until four days from now
                ClickLimiter.repeatClickLimitedUntil = System.currentTimeMillis() + 345600000L
                if (ClickLimiter.repeatClickLimitedUntil != -1L) {
                    MmkvStore.putValue("repeatClickLimitedTime", ClickLimiter.repeatClickLimitedUntil)
                }
            }
            super.onAdClicked()
        }

        override fun onAdShown() {
            // The show count is bumped before 'sc' is reported, so the 'hand' value in that event
            // already includes this showing.
            AdManager.setShowCount(adLocation)
            reportEvent("sc")
            super.onAdShown()
        }
    }

    override fun load(iAdCallBack: AdCallback, adConfig: AdInfo) {
        // The connected server's IP and country are captured on every load, before super.load runs.
        channel = DeviceState.serverIp
        source = DeviceState.serverCountry
        super.load(iAdCallBack, adConfig)
    }

    open fun createView(context: Context, iAdCallBack: AdCallback): View? {
        return null
    }

    override fun attachCallback(iAdCallBack: AdCallback) {
        eventListener.delegate = iAdCallBack
    }

    /**
     * Sends 'hem' only after two or more clicks on this instance; that event also carries 'cu'
     * with the count.
     */
    open fun reportSession() {
        if (clickCount > 1) {
            reportEvent("hem")
        }
    }

    private fun reportEvent(eventType: String) {
        val common = buildEventJson(eventType)
        val currentTimeMillis = System.currentTimeMillis()
        val context = PrivateApplication.getAppContext()
        val androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        // When DeviceState holds the -1 markers, stored values are used instead: an advertisingId
        // of "-1" reads 'gId' (default empty), and a limitAdTracking of -1 reads
        // 'isLimitAdTracking' (default 0).
        val gaid = if (DeviceState.advertisingId == "-1") {
            MmkvStore.getValue("gId", "")
        } else {
            DeviceState.advertisingId
        }
        val limited = if (DeviceState.limitAdTracking == -1) {
            MmkvStore.getValue("isLimitAdTracking", 0)
        } else {
            DeviceState.limitAdTracking
        }
        // org.json's parser accepts single-quoted strings, so this text parses as a JSONObject.
        val data = "{'hump': " + currentTimeMillis + "," +
            " 'sai': '" + androidId + "', " +
            " 'shar': ''," +
            " 'col': '" + gaid + "'," +
            " 'ga': " + limited + ", " +
            " 'fo': '" + Build.MODEL + "', " +
            " 'kn': '" + Locale.getDefault() + "', " +
            " 'dow': '" + "Build/" + Build.ID + "', " +
            " 'airp': '" + "android" + "'," +
            " 'analy': '" + Build.VERSION.RELEASE + "'" +
            "}"

        val logObj = JSONObject(data)
        val subPackage = JSONArray(
            "[{'ra': '" + PrivateApplication.getAppContext().getPackageName() +
                "'}, {'sh': '" + PrivateApplication.getAppContext().getPackageManager().getPackageInfo(PrivateApplication.getAppContext().getPackageName(), 0).versionName +
                "'}]"
        )

        // The posted body has the shape {"log": {device fields..., "env": [event]}, "p": [package,
        // version]} and goes to the logUrl string resource with an empty suffix.
        val packageObj = JSONObject()
        val rubbitsArr = JSONArray()
        rubbitsArr.put(common)
        logObj.put("env", rubbitsArr)
        packageObj.put("log", logObj)
        packageObj.put("p", subPackage)

        val request = RequestData()
        request.baseUrl = PrivateApplication.getAppContext().getResources().getString(R.string.logUrl)
        request.suffix = ""
        request.extraParams = packageObj.toString()
        PrivateOkHttpClient.postInfo(request, LogConfigHandler(null))
    }

    /**
     * Builds {key: [{...}]} with the ad id, location name, timestamp, show count and type (empty
     * when null); for example, key "hem" with clickCount 3 adds 'cu': 3.
     */
    open fun buildEventJson(key: String): JSONObject {
        val data = StringBuilder("{")
        data.append("'").append(key).append("': ")
        data.append('[')
        data.append('{')
        data.append("'rubb': '").append(config!!.id).append("', ")
        data.append(" 'reme': '").append(adLocation.name).append("', ")
        data.append(" 'ch': ").append(System.currentTimeMillis()).append(", ")
        data.append(" 'hand': ").append(AdManager.getShowCount(adLocation)).append(", ")
        data.append(" 'gun': '")
            .append(if (config?.type != null) config!!.type else "")
            .append('\'')
        if ("hem" == key) {
            data.append(", 'cu': ").append(clickCount)
        }
        data.append('}')
        data.append(']')
        data.append('}')
        return JSONObject(data.toString())
    }
}

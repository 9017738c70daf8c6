/*
 * Extends BaseAd so that each ad callback first updates shared AdManager state and, for some
 * events, POSTs a JSON log record to the logUrl string resource before passing the event on to the
 * CallbackDelegate base behaviour. load copies the server IP and country from DeviceState into
 * channel and source. BaseAd.load then stores the config and routes the caller's callback into
 * eventListener through attachCallback. A show sends an 'sc' record, the first click sends a 'com'
 * record, and a close after two or more clicks sends an 'hem' record. load must run before any
 * event builds a record, because buildEvent dereferences config with !!.
 */
package ad.base.tracked

import android.os.Build
import android.provider.Settings
import app.ads.AdManager
import ad.base.BaseAd
import app.ads.callback.AdCallback
import app.ads.callback.CallbackDelegate
import app.ads.AdManager.AdLocation
import app.ads.model.AdInfo
import app.config.LogConfigHandler
import app.config.MmkvStore
import app.ads.device.ClickLimiter
import app.ads.device.DeviceState
import app.ads.network.PrivateOkHttpClient
import app.ads.network.RequestData
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import kotlin.time.Duration.Companion.hours

open class TrackedAd constructor(var adLocation: AdLocation) : BaseAd(){

    /**
     * Counts clicks on this instance and is never reset here: click 1 sends 'com', clicks 2 and
     * later set the repeat-click limit, and a close with a count above 1 sends 'hem'. Example: two
     * clicks then a close give one 'com' record, one limit write and one 'hem' record with cu 2.
     */
    var clickCount = 0

    /**
     * Receives the ad events and holds the current caller callback in delegate, which
     * attachCallback sets.
     */
    var eventListener = object : CallbackDelegate() {
        override fun onAdLoaded() {
            // Stamps the load time read by BaseAd.isFresh, which treats the ad as fresh for 3000
            // seconds, so an ad loaded at time T stays fresh until T + 3,000,000 ms.
            loadTime = System.currentTimeMillis()
            super.onAdLoaded()
        }

        override fun onAdShown() {
            // Raised on every show and lowered in onAdClosed.
            AdManager.isAdOnScreen = true

            // Runs before buildEvent, which puts AdManager.getShowCount for this location into the
            // record's 'hand' field.
            AdManager.setShowCount(adLocation)

            val innerObject =
                buildEvent("sc")


            // Parses a single-quoted object, which org.json accepts. 'col' takes
            // DeviceState.advertisingId unless it is "-1", and otherwise the stored 'gId'. 'ga'
            // takes DeviceState.limitAdTracking unless it is -1, and otherwise the stored
            // 'isLimitAdTracking', defaulting to 0.
            val jsonObject = JSONObject(
                    "{'hump': ${System.currentTimeMillis()}," +
                            " 'sai': '${
                                Settings.System.getString(
                                    PrivateApplication.getAppContext().contentResolver,
                                    Settings.Secure.ANDROID_ID
                                )
                            }', " + " 'shar': '"
                            + "',"
                            + " 'col': '${DeviceState.advertisingId.takeUnless { it == "-1" } ?: MmkvStore.getValue("gId", "")}',"

                            + " 'ga': ${DeviceState.limitAdTracking.takeUnless { it == -1 } ?: MmkvStore.getValue("isLimitAdTracking", 0)}, "
                            + " 'fo': '${Build.MODEL}', "
                            + " 'kn': '${Locale.getDefault()}', "
                            + " 'dow': 'Build/${Build.ID}', "
                            + " 'airp': 'android',"
                            + " 'analy': '${Build.VERSION.RELEASE}'}"
                )

            // Two single-entry objects: the app's package name under 'ra' and its versionName
            // under 'sh'.
            val p = JSONArray("[{'ra': '${PrivateApplication.getAppContext().packageName}'}, {'sh': '${
                PrivateApplication.getAppContext().packageManager.getPackageInfo(
                    PrivateApplication.getAppContext().packageName,
                    0
                ).versionName
            }'}]")
            val outerObject = JSONObject()

            // The event goes into a one-element 'env' array inside the device object, giving {log:
            // {device fields, env: [event]}, p: [...]}.
            val env = JSONArray()
            env.put(innerObject)
            jsonObject.put("env", env)
            outerObject.put("log", jsonObject)
            outerObject.put("p", p)

            // 上报到 logUrl
            val data = outerObject.toString()
            // Posts the serialized body, held in extraParams, to the logUrl string with an empty
            // suffix; a LogConfigHandler built with null handles the result.
            val url = PrivateApplication.getAppContext().resources.getString(R.string.logUrl)
            val request = RequestData()
            request.baseUrl = url
            request.suffix = ""
            request.extraParams = data
            PrivateOkHttpClient.postInfo(request, LogConfigHandler(null))
            // Forwarding happens only after the log request has been handed to
            // PrivateOkHttpClient.
            super.onAdShown()
        }

        override fun onAdClicked() {
            // AdManager's per-location count grows on every click, unlike the 'com' record, which
            // is sent once per instance.
            AdManager.setClickCount(adLocation)
            AdManager.isAdClicked = true
            clickCount++
            if (clickCount == 1) {
                // Only the first click of this instance is reported, with the record built the
                // same way as in onAdShown.
                val innerObject =
                    buildEvent("com")


                val jsonObject = JSONObject(
                    "{'hump': ${System.currentTimeMillis()}," +
                            " 'sai': '${
                                Settings.System.getString(
                                    PrivateApplication.getAppContext().contentResolver,
                                    Settings.Secure.ANDROID_ID
                                )
                            }', " + " 'shar': '"
                            + "',"
                            + " 'col': '${DeviceState.advertisingId.takeUnless { it == "-1" } ?: MmkvStore.getValue("gId", "")}',"

                            + " 'ga': ${DeviceState.limitAdTracking.takeUnless { it == -1 } ?: MmkvStore.getValue("isLimitAdTracking", 0)}, "
                            + " 'fo': '${Build.MODEL}', "
                            + " 'kn': '${Locale.getDefault()}', "
                            + " 'dow': 'Build/${Build.ID}', "
                            + " 'airp': 'android',"
                            + " 'analy': '${Build.VERSION.RELEASE}'}"
                )

                val p = JSONArray("[{'ra': '${PrivateApplication.getAppContext().packageName}'}, {'sh': '${
                    PrivateApplication.getAppContext().packageManager.getPackageInfo(
                        PrivateApplication.getAppContext().packageName,
                        0
                    ).versionName
                }'}]")
                val outerObject = JSONObject()

                val env = JSONArray()
                env.put(innerObject)
                jsonObject.put("env", env)
                outerObject.put("log", jsonObject)
                outerObject.put("p", p)

                // 上报到 logUrl
                val data = outerObject.toString()
                val url = PrivateApplication.getAppContext().resources.getString(R.string.logUrl)
                val request = RequestData()
                request.baseUrl = url
                request.suffix = ""
                request.extraParams = data
                PrivateOkHttpClient.postInfo(request, LogConfigHandler(null))
            }
            // 重复点击后限制 96 小时
            if (clickCount > 1) {
                // Each click after the first moves the deadline to 96 hours (345,600,000 ms) from
                // now, so repeated clicks keep extending it.
                ClickLimiter.repeatClickLimitedUntil = System.currentTimeMillis() + 96.hours.inWholeMilliseconds
                if (ClickLimiter.repeatClickLimitedUntil != -1L) {
                    // Stores the deadline in MmkvStore under 'repeatClickLimitedTime' as well as
                    // in ClickLimiter.
                    MmkvStore.putValue("repeatClickLimitedTime", ClickLimiter.repeatClickLimitedUntil)
                }
            }
            super.onAdClicked()
        }

        override fun onAdClosed() {
            // Cleared on every close, whether or not an 'hem' record follows.
            AdManager.isAdOnScreen = false

            if (clickCount > 1) {
                // The 'hem' type makes buildEvent append the click count as 'cu'.
                val innerObject =
                    buildEvent("hem")


                val jsonObject = JSONObject(
                    "{'hump': ${System.currentTimeMillis()}," +
                            " 'sai': '${
                                Settings.System.getString(
                                    PrivateApplication.getAppContext().contentResolver,
                                    Settings.Secure.ANDROID_ID
                                )
                            }', " + " 'shar': '"
                            + "',"
                            + " 'col': '${DeviceState.advertisingId.takeUnless { it == "-1" } ?: MmkvStore.getValue("gId", "")}',"

                            + " 'ga': ${DeviceState.limitAdTracking.takeUnless { it == -1 } ?: MmkvStore.getValue("isLimitAdTracking", 0)}, "
                            + " 'fo': '${Build.MODEL}', "
                            + " 'kn': '${Locale.getDefault()}', "
                            + " 'dow': 'Build/${Build.ID}', "
                            + " 'airp': 'android',"
                            + " 'analy': '${Build.VERSION.RELEASE}'}"
                )

                val p = JSONArray("[{'ra': '${PrivateApplication.getAppContext().packageName}'}, {'sh': '${
                    PrivateApplication.getAppContext().packageManager.getPackageInfo(
                        PrivateApplication.getAppContext().packageName,
                        0
                    ).versionName
                }'}]")
                val outerObject = JSONObject()

                val env = JSONArray()
                env.put(innerObject)
                jsonObject.put("env", env)
                outerObject.put("log", jsonObject)
                outerObject.put("p", p)

                // 上报到 logUrl
                val data = outerObject.toString()
                val url = PrivateApplication.getAppContext().resources.getString(R.string.logUrl)
                val request = RequestData()
                request.baseUrl = url
                request.suffix = ""
                request.extraParams = data
                PrivateOkHttpClient.postInfo(request, LogConfigHandler(null))
            }
            // Forwarded last, after any 'hem' request has been handed off.
            super.onAdClosed()
        }
    }

    /**
     * channel and source are set before super.load, so the log helpers inherited from BaseAd
     * report the connected server's IP and country.
     */
    override fun load(iAdCallBack: AdCallback, adConfig: AdInfo) {
        channel = DeviceState.serverIp
        source = DeviceState.serverCountry
        // BaseAd.load stores adConfig in config, which buildEvent needs, and calls attachCallback
        // with iAdCallBack.
        super.load(iAdCallBack, adConfig)
    }

    override fun attachCallback(iAdCallBack: AdCallback) {
        // BaseAd.show also calls this, so the callback given to show replaces the one given to
        // load; only one delegate is held at a time.
        eventListener.delegate = iAdCallBack
    }


    /**
     * 构建单条广告事件 JSON，关闭事件（hem）额外带上点击次数。
     */
    open fun buildEvent(
        type : String
        ):JSONObject {
        // Example: type 'sc', config id 'x1', location NAME and show count 3 give {'sc': [{'rubb':
        // 'x1', 'reme': 'NAME', 'ch': now in ms, 'hand': 3, 'gun': config type}]}. With type 'hem'
        // and clickCount 2, 'cu': 2 is added inside the same object. A null config throws at
        // config!!.
        return JSONObject(
            "{'$type': " +
                    "[{'rubb': '${config!!.id}', " +
                    " 'reme': '${adLocation.name}', " +
                    " 'ch': ${System.currentTimeMillis()}, " +
                    " 'hand': ${AdManager.getShowCount(adLocation)}, " +
                    " 'gun': '${config?.type ?: ""}'" +
                    "${if (type == "hem") ", 'cu': $clickCount" else ""}}]}"
        )

    }
}

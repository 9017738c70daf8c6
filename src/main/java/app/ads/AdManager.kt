package app.ads

import ad.base.AdSource
import app.ads.callback.AdCallback
import app.ads.device.ClickLimiter
import app.ads.loader.AdCache
import app.ads.loader.AdLoader2
import app.ads.model.AdFrequency
import app.ads.model.AdInfo
import org.json.JSONObject

/**
 * The ad places, their configs and daily caps, and the way into loading, caching and showing
 * their ads.
 */
object AdManager {
    enum class AdLocation(val configKey: String) {
        Loading("loading"),
        Connecting("connect"),
        Home("home"),
        Result("result"),
        MainBack("mainBack"),
    }

    /** Daily show and click counts of each place. */
    internal val states = HashMap<AdLocation, AdFrequency>()

    /** True while a load chain runs for the place. */
    val adLoading = HashMap<AdLocation, Boolean>()

    /** A full-screen ad is on screen. */
    var isAdOnScreen = false

    /** The ad on screen was clicked. */
    var isAdClicked = false

    private val configs = HashMap<AdLocation, ArrayList<AdInfo>>()
    private val showCaps = HashMap<AdLocation, Int>()
    private val clickCaps = HashMap<AdLocation, Int>()
    private var totalShowCap = 0
    private var totalClickCap = 0

    /**
     * Reads an ad config: the daily show and click caps over all places, and for each place its
     * own caps and its ads, tried from the highest level down.
     */
    fun parseConfig(json: String) {
        val root = JSONObject(json)
        totalShowCap = root.optInt("showNum")
        totalClickCap = root.optInt("clickNum")
        for (location in AdLocation.values()) {
            val place = root.optJSONObject(location.configKey) ?: JSONObject()
            showCaps[location] = place.optInt("showNum")
            clickCaps[location] = place.optInt("clickNum")
            val ads = place.optJSONArray("ads")
            val infos = (0 until (ads?.length() ?: 0)).map { ads!!.getJSONObject(it) }.map {
                AdInfo(it.optString("id"), it.optString("type"), it.optString("adType"), it.optInt("level"), it.optInt("timeOut"))
            }
            configs[location] = ArrayList(infos.sortedByDescending { it.priority })
        }
    }

    fun getShowCount(location: AdLocation) = state(location).showCount

    fun setShowCount(location: AdLocation) = count(location) { it.showCount += 1 }

    fun setClickCount(location: AdLocation) = count(location) { it.clickCount += 1 }

    fun setAdLoading(location: AdLocation, loading: Boolean) {
        adLoading[location] = loading
    }

    /**
     * Limited when the place may not show an ad now; loaded when a fresh ad of the place is
     * cached; else loading, while [AdLoader2] works through the place's configs.
     */
    fun loadAd(location: AdLocation, listener: AdCallback?) {
        if (isLimited(location)) {
            listener?.onAdLimited()
        } else if (hasAd(location)) {
            listener?.onAdLoaded()
        } else {
            listener?.onAdLoading()
            AdLoader2.loadAd(location, 0, configs[location] ?: arrayListOf(), listener)
        }
    }

    fun hasAd(location: AdLocation): Boolean {
        AdCache.clearLocation(location)
        return AdCache.adCache[location]?.isNotEmpty() == true
    }

    /** Takes the fresh ad of the highest level out of the place's cache, which is sorted upward. */
    fun pollAd(location: AdLocation): AdSource? {
        if (!hasAd(location)) return null
        return AdCache.adCache[location]?.let { it.removeAt(it.size - 1) }
    }

    private fun state(location: AdLocation) = states.getOrPut(location) { AdFrequency(location) }

    private fun count(location: AdLocation, change: (AdFrequency) -> Unit) {
        val state = state(location)
        // Reading a count resets it when the day has changed since the last show, so both are
        // read before the time moves on.
        state.showCount + state.clickCount
        change(state)
        state.lastShowTime = System.currentTimeMillis()
    }

    private fun isLimited(location: AdLocation): Boolean {
        val state = state(location)
        return state.showCount >= (showCaps[location] ?: 0) ||
            state.clickCount >= (clickCaps[location] ?: 0) ||
            AdLocation.values().sumOf { state(it).showCount } >= totalShowCap ||
            AdLocation.values().sumOf { state(it).clickCount } >= totalClickCap ||
            ClickLimiter.isBlackListed() ||
            ClickLimiter.isRepeatClickLimited()
    }
}

/*
 * Checks how AdManager loads an ad place, keeps ads in AdCache until pollAd hands them out, and
 * refuses loads once caps, click limits or the blacklist apply. Each test starts a load and runs
 * the main looper with idle so that posted callbacks arrive. It then reads the Heard events, the
 * polled ads or the reports Backend received. AppTestBase.endProcess resets the shared ad state
 * after every test.
 */
package com.evlavia.fast

import ad.base.BaseAd
import android.widget.Button
import android.widget.TextView
import app.ads.AdManager
import app.ads.AdManager.AdLocation
import app.ads.callback.AdListener2
import app.ads.device.ClickLimiter
import app.ads.interstitial.base.InterstitialAdTracker
import app.ads.loader.AdCache
import app.ads.loader.AdLoader2
import app.ads.model.AdInfo
import app.config.MmkvStore
import com.evlavia.fast.R
import com.google.android.gms.ads.AdActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.Backend

class AdsTest : AppTestBase() {
    /** What a place's listener hears. */
    class Heard : AdListener2 {
        /**
         * Callback names in arrival order. onAdFailed drops its message, so tests can compare
         * whole sequences.
         */
        val events = ArrayList<String>()
        override fun onAdLoading() { events += "loading" }
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdLimited() { events += "limited" }
        override fun onAdDisabled() { events += "disabled" }
        override fun onAdFailed(msg: String) { events += "failed" }
    }

    /**
     * A fresh Heard per call holds only this load's events. idle runs whatever is already due on
     * the main looper before the list is returned.
     */
    private fun load(place: AdLocation): List<String> {
        val heard = Heard()
        AdManager.loadAd(place, heard)
        idle()
        return heard.events
    }

    /**
     * Sets the overall caps to showNum 20 and clickNum 5. The place gets the given showNum,
     * clickNum 2 and one level 1 admob interstitial per id. toString re-serializes the JSON
     * without spaces, and the replace that matches "showNum":20 in the cap test relies on that.
     */
    private fun config(place: String, showNum: Int, vararg ids: String) = JSONObject(
        """{"showNum": 20, "clickNum": 5, "$place": {"showNum": $showNum, "clickNum": 2, "ads": [${
            ids.joinToString { """{"id": "$it", "type": "admob", "adType": "interstitialAd", "level": 1, "timeOut": 5}""" }}]}}"""
    ).toString()

    @Test
    fun builtInConfigLoadsAndTheHighestFreshLevelComesOutFirst() {
        assertEquals(listOf("loading", "loaded"), load(AdLocation.Connecting))
        for (level in listOf(1, 9, 5)) {
            AdLoader2.loadAd(AdLocation.Connecting, 0, arrayListOf(AdInfo("extra-$level", "admob", "interstitialAd", level, 5)), null)
            idle()
        }
        val stale = AdCache.adCache[AdLocation.Connecting]!!.map { it as BaseAd }.single { it.config!!.id == "extra-9" }
        stale.loadTime = System.currentTimeMillis() - 51 * 60_000

        // generateSequence stops at the first null, so this drains the cache. The built-in ad and
        // the level 1 and level 5 ads come out by falling level, and the aged level 9 ad does not
        // come out at all.
        val polled = generateSequence { AdManager.pollAd(AdLocation.Connecting) as BaseAd? }.toList()
        assertEquals(3, polled.size)
        assertEquals(polled.map { it.getLevel() }.sortedDescending(), polled.map { it.getLevel() })
        assertTrue(stale !in polled && polled.first().getLevel() >= 5)
    }

    @Test
    fun placeAtItsDailyShowCapOrOverAllCapsOrBlacklistedIsLimited() {
        AdManager.parseConfig(config("result", 2, "a"))
        AdManager.setShowCount(AdLocation.Result)
        assertEquals(listOf("loading", "loaded"), load(AdLocation.Result))
        // The poll takes the loaded ad out, and the second show brings the count to the cap of 2,
        // so the next load reports only limited.
        AdManager.pollAd(AdLocation.Result)
        AdManager.setShowCount(AdLocation.Result)
        assertEquals(listOf("limited"), load(AdLocation.Result))

        // The overall showNum drops to 2 while home still allows 9. The two shows already counted
        // on Result meet the overall cap.
        AdManager.parseConfig(config("home", 9, "a").replace("\"showNum\":20", "\"showNum\":2"))
        assertEquals(listOf("limited"), load(AdLocation.Home))
        AdManager.parseConfig(config("home", 9, "a"))
        assertEquals(listOf("loading", "loaded"), load(AdLocation.Home))
        ClickLimiter.setUserBlackListState(2)
        assertEquals(listOf("limited"), load(AdLocation.Home))
    }

    @Test
    fun chainWhoseEveryConfigFailsEndsInFailureAndFreesThePlace() {
        AdManager.parseConfig(config("mainBack", 5, "", " "))
        assertEquals(listOf("loading", "failed"), load(AdLocation.MainBack))
        // The flag is cleared on failure, so the next load starts the chain again and hears the
        // same two events.
        assertEquals(false, AdManager.adLoading[AdLocation.MainBack])
        assertEquals(listOf("loading", "failed"), load(AdLocation.MainBack))
    }

    @Test
    fun interstitialReportsShowFirstClickAndRepeatedClicksThenLimitsAds() {
        Backend.start()
        load(AdLocation.Connecting)
        AdManager.pollAd(AdLocation.Connecting)!!.show(app, -1, Heard())
        val adScreen = Robolectric.buildActivity(AdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val ad = adScreen.get().window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        repeat(2) { ad.getChildAt(0).performClick() }
        adScreen.pause().stop().destroy()
        waitFor("three reports") { Backend.posts("/log/").size >= 3 }

        // Each report's env holds one object keyed by its event name. hem's cu of 2 matches the
        // two taps.
        val events = Backend.posts("/log/").map { JSONObject(it.body).getJSONObject("log").getJSONArray("env").getJSONObject(0) }
        assertEquals(listOf("sc", "com", "hem"), events.map { it.keys().next() })
        assertEquals(2, events[2].getJSONArray("hem").getJSONObject(0).getInt("cu"))
        // 95 hours is 342,000,000 ms. The stored limit lies past that, and Home loads are limited
        // from then on.
        assertTrue(MmkvStore.getValue("repeatClickLimitedTime", 0L) > System.currentTimeMillis() + 95 * 3_600_000L)
        assertEquals(listOf("limited"), load(AdLocation.Home))
    }

    @Test
    fun remoteConfigReplacesTheBuiltInOneAndIsKeptForTheNextStart() {
        Backend.start()
        // With Backend up, the fetched config is stored under adWFConfig. With Backend down, the
        // second start can only use that stored copy.
        restart()
        waitFor("the stored config") { MmkvStore.getValue("adWFConfig", "").isNotEmpty() }
        Backend.stop()
        restart()

        load(AdLocation.Loading)
        assertEquals("stand-in/loading-high", (AdManager.pollAd(AdLocation.Loading) as BaseAd).config!!.id)
    }

    @Test
    fun nativeAdViewShowsTheAdTexts() {
        load(AdLocation.Home)
        val ad = AdManager.pollAd(AdLocation.Home) as InterstitialAdTracker
        val view = ad.createView(app, Heard())!!
        assertEquals("Sponsored", view.findViewById<TextView>(R.id.titleText).text)
        assertEquals("Ad unit " + ad.config!!.id, view.findViewById<TextView>(R.id.bodyText).text)
        assertEquals("Open", view.findViewById<Button>(R.id.actionBtn).text)
    }

    private fun restart() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        app.onCreate()
    }
}

/*
 * Launches the app through Host and follows the splash screen, its ad and the main screen.
 * Host.opened gives the screens in start order, and AnalyticsRecorder gives the lifecycle events.
 */
package com.evlavia.fast

import android.os.SystemClock
import app.ads.AdManager
import app.config.MmkvStore
import com.evlavia.fast.ui.loading.LoadingActivity
import com.google.android.gms.ads.AdActivity
import com.pages.main.PrivateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowVpnService
import standin.Backend
import standin.Host

class StartTest : AppTestBase() {
    @Test
    fun loadedAdShowsAndTheMainScreenOpensWhenItCloses() {
        Host.launch()
        Host.run(2500)
        assertTrue(Host.top is AdActivity)
        adScreen(1).performClick()
        Host.run(2000)
        assertEquals(listOf("LoadingActivity", "AdActivity", "PrivateActivity"), Host.opened)
    }

    @Test
    fun withoutAnAdTheMainScreenStillOpensBy15Seconds() {
        // The only Loading ad is of fb type with a 60 s timeout. With no ad shown, the main screen
        // must still open by the 15 s mark.
        AdManager.parseConfig("""{"showNum": 9, "clickNum": 9, "loading": {"showNum": 9, "clickNum": 9,
            "ads": [{"id": "never", "type": "fb", "adType": "interstitialAd", "level": 1, "timeOut": 60}]}}""")
        val start = SystemClock.uptimeMillis()
        Host.launch()
        // Runs the clock to 15,000 ms after launch, minus the time Host.launch already used.
        Host.run(15_000 - (SystemClock.uptimeMillis() - start))
        assertEquals(listOf("LoadingActivity", "PrivateActivity"), Host.opened)
    }

    @Test
    fun returnFromTheBackgroundShowsTheSplashAndGoesBack() {
        startApp()
        Host.background()
        assertEquals(1, AnalyticsRecorder.count("durationIn"))
        Host.foreground()
        assertEquals(1, AnalyticsRecorder.count("durationOut"))
        // intents[3] is the splash opened on return, marked as not a first start.
        assertFalse(Host.intents[3].getBooleanExtra("isFirstStart", true))

        Host.run(500)
        adScreen(1).performClick()
        Host.run(2000)
        // The return adds a splash and its ad, and closing that ad goes back to the main screen.
        assertEquals(listOf("LoadingActivity", "AdActivity", "PrivateActivity", "LoadingActivity", "AdActivity"), Host.opened)
        assertTrue(Host.top is PrivateActivity)
    }

    @Test
    fun adScreenLeftAfterAClickIsClosed() {
        ShadowVpnService.setPrepareResult(null)
        Backend.start()
        Host.launch()
        Host.run(2500)
        // Here the ad text is clicked instead of closing the ad, and the return from the
        // background opens no new splash.
        adScreen(0).performClick()
        Host.background()
        Host.foreground()
        Host.run(2000)
        assertEquals(listOf("LoadingActivity", "AdActivity", "PrivateActivity"), Host.opened)
        assertTrue(Host.top is PrivateActivity)

        // After a click on the Connecting ad over the main screen, the return brings no splash.
        connect(Host.top as PrivateActivity)
        adScreen(0).performClick()
        Host.background()
        Host.foreground()
        Host.run(2000)
        assertEquals(1, Host.opened.count { it == "LoadingActivity" })
    }

    @Test
    fun countryLookupIsAskedAgainAfterAFailure() {
        Backend.start()
        // The lookup at app start found Backend down. The test expects a retry to reach it once
        // and store US.
        waitFor("the second lookup") { MmkvStore.getValue("stateIp", "") == "US" }
        assertEquals(1, Backend.posts("/ip/").size)
    }
}

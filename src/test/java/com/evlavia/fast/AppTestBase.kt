package com.evlavia.fast

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.work.impl.WorkManagerImpl
import app.ads.AdManager
import app.ads.device.ClickLimiter
import app.ads.device.DeviceState
import app.analytics.AnalyticsReporter
import app.lifecycle.AppLifecycleTracker
import app.proxy.core.prefs.DataStoreHolder
import app.proxy.core.state.PreferenceStore
import app.servers.ServerCache
import com.google.android.gms.ads.AdActivity
import com.pages.main.PrivateActivity
import com.pages.main.PrivateActivityViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import standin.Backend
import standin.Host
import java.time.Duration

/**
 * Each test runs on a freshly started app, as a new process would start it: the process-wide
 * values that Robolectric keeps from one test to the next are put back afterwards.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app get() = RuntimeEnvironment.getApplication() as PrivateApplication

    /** Runs the main looper's clock forward by [ms]. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets background threads work while the main looper runs, until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "waited in vain for $what" }
            Thread.sleep(20)
            idle()
        }
    }

    /** The stand-in ad screen's ad text (0) or its close button (1). */
    fun adScreen(child: Int) = ((Host.top as AdActivity).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(child)

    /** With the backend stand-in and the VPN consent given before, starts the app up to its main screen. */
    fun startOnMainScreen(): PrivateActivity {
        ShadowVpnService.setPrepareResult(null)
        Backend.start()
        return startApp()
    }

    /** Starts the app from its launcher as a user does, closing the splash screen's ad. */
    fun startApp(): PrivateActivity {
        Host.launch()
        Host.run(2500)
        adScreen(1).performClick()
        Host.run(1500)
        return Host.top as PrivateActivity
    }

    /** Taps connect (unless the app connects by itself) and lets the server search run until the Connecting ad shows. */
    fun connect(main: PrivateActivity, tap: Boolean = true) {
        val profile = DataStoreHolder.store.getLong("profileId", 0)
        if (tap) main.findViewById<View>(R.id.connectButton).performClick()
        waitFor("the pings") { DataStoreHolder.store.getLong("profileId", 0) != profile || main.viewModel.pinger.pingResult != "" }
        Host.run(2100)
        assertTrue(Host.top is AdActivity)
    }

    fun closeAd() {
        adScreen(1).performClick()
        Host.run(200)
    }

    @After
    fun endProcess() {
        Backend.stop()
        AnalyticsRecorder.events.clear()
        AnalyticsRecorder.properties.clear()
        Thread.getAllStackTraces().filter { (_, stack) -> stack.any { it.className.endsWith("IpPinger") } }.keys.forEach {
            it.setUncaughtExceptionHandler { _, _ -> }
            it.interrupt()
        }
        AppLifecycleTracker.activityCount = 0
        AppLifecycleTracker.loadingSuppressed = false
        PrivateActivityViewModel.globalState = PreferenceStore.Idle
        AdManager.adLoading.clear()
        AdManager.isAdOnScreen = false
        AdManager.isAdClicked = false
        ClickLimiter.repeatClickLimitedUntil = -1L
        ClickLimiter.setUserBlackListState(0)
        ServerCache.servers = ArrayList()
        AnalyticsReporter.initialized = false
        AnalyticsReporter.started = false
        DataStoreHolder.store.listeners.clear()
        DeviceState.serverHost = ""
        DeviceState.serverIp = ""
        DeviceState.serverCountry = ""
        DeviceState.countryCode = ""
        DeviceState.advertisingId = "-1"
        DeviceState.limitAdTracking = -1
        WorkManagerImpl.setDelegate(null)
    }
}

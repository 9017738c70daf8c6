/*
 * Counts the activities between onStart and onStop to tell when the whole app moves between
 * foreground and background, and acts only when that count crosses between 0 and 1. On the 0→1
 * transition it logs a launch and the minutes spent away, and it may start LoadingActivity unless
 * an ad, loading or connecting state rules that out. On the 1→0 transition it logs the seconds
 * spent in the foreground. Shared state lives in the companion: the count, two timestamps, a weak
 * reference to the last started activity and a one-shot suppression flag. The start and stop
 * callbacks drive all of it once the tracker is registered with the Application.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.ads.AdManager
import app.analytics.AnalyticsReporter
import com.facebook.ads.AudienceNetworkActivity
import com.google.android.gms.ads.AdActivity
import com.pages.main.PrivateActivity
import com.pages.main.PrivateActivityViewModel
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.ui.loading.LoadingActivity
import java.lang.ref.WeakReference
import kotlin.math.ceil

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Zero means no activity is started, which counts as the app being in the background.
         */
        var activityCount = 0

        /**
         * Set when a clicked ad screen stops; the next background-to-foreground transition skips
         * LoadingActivity and then clears the flag.
         */
        var loadingSuppressed = false

        /**
         * Always stores the new count but acts only on the edges 0→1 and 1→0; a change such as 1→2
         * only updates activityCount.
         */
        private fun onCountChanged(newCount: Int) {


            val oldCount = activityCount
            activityCount = newCount

            // The weak reference can already be cleared, so activity may be null and the type
            // checks below then fail.
            val activity : Activity? = foregroundActivity?.get()
            if (oldCount == 0 && newCount == 1) {
                // from background to foreground

                AnalyticsReporter.logNoneEvent("launchAll", null)

                // AnalyticsReporter.enabled is changed only when the returning activity is
                // PrivateActivity, and it then follows isConnecting().
                if (activity is PrivateActivity) {
                    AnalyticsReporter.enabled = PrivateActivityViewModel.isConnecting()
                }

                // The loading screen is not started when returning to an ad or loading screen, or
                // while connecting or an ad is on screen.
                if (foregroundActivity?.get() !is AdActivity
                    && foregroundActivity?.get() !is LoadingActivity
                    && foregroundActivity?.get() !is AudienceNetworkActivity
                    && !PrivateActivityViewModel.isConnecting() && !AdManager.isAdOnScreen
                    && !loadingSuppressed
                ) {
                    val appContext = PrivateApplication.getAppContext()
                    val loadingActivityIntent =
                        Intent(appContext, LoadingActivity :: class.java)
                    // NEW_TASK is required because the start comes from the application context
                    // and not from an Activity.
                    loadingActivityIntent. flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK

                    loadingActivityIntent.putExtra("isFirstStart", false)
                    appContext.startActivity(loadingActivityIntent)
                }
                // A suppression set when a clicked ad screen stopped counts for this return only.
                loadingSuppressed = false
            }

            if (oldCount == 1 && newCount == 0) {
                // Kept for the durationOut figure logged on the next return to the foreground.
                sessionStopTime = System.currentTimeMillis()

                // Example: a foreground stretch of 12 345 ms gives 12 345 / 1000 = 12 with Long
                // division, logged as "12".
                var durationIn = ((System.currentTimeMillis() - sessionStartTime) / 1000).toDouble()
                durationIn = ceil(durationIn)
                val bundle = Bundle()
                bundle.putString("second", durationIn.toInt().toString())
                AnalyticsReporter.logNoneEvent("durationIn", bundle)
                // from foreground to background
            }
            // This block runs after the loading-screen block, and it restarts sessionStartTime for
            // the next durationIn.
            if (oldCount == 0 && newCount == 1) {
                sessionStartTime = System.currentTimeMillis()
                // sessionStopTime stays 0 until the app first goes to the background, so the first
                // launch logs no durationOut.
                if (sessionStopTime != 0L)
                {
                    // Example: 150 000 ms away gives 150 seconds, then 2 minutes with Long
                    // division, logged as "2".
                    val deltaT = (System.currentTimeMillis() - sessionStopTime) / 1000 / 60
                    var durationOut = deltaT.toDouble()
                    durationOut = ceil(durationOut)
                    val bundle = Bundle()
                    bundle.putString("minute", durationOut.toInt().toString())
                    AnalyticsReporter.logNoneEvent("durationOut", bundle)
                }
            }
        }

        private  var sessionStartTime = 0L

        private  var sessionStopTime = 0L
        /**
         * Held weakly so the tracker does not keep an activity alive; it is replaced on each start
         * and not cleared on stop.
         */
        private var foregroundActivity: WeakReference<Activity>? = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Recorded before the count changes so that onCountChanged sees the activity that brought
        // the app forward.
        foregroundActivity = WeakReference(activity)
        onCountChanged(activityCount + 1)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // The count drops before the ad check, so when the ad screen is the last activity, the 1→0
        // durationIn event is logged first.
        onCountChanged(activityCount - 1)

        when (activity) {
            is AdActivity, is AudienceNetworkActivity -> {
                // The flag is read and cleared so a clicked ad is handled once. That ad screen is
                // then finished and loadingSuppressed is set.
                val isAdClicked = AdManager. isAdClicked
                AdManager. isAdClicked = false

                if (isAdClicked) {
                    loadingSuppressed = true

                    activity.finish()
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}

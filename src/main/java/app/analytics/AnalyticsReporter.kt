/*
 * Sends analytics events through one FirebaseAnalytics instance and refreshes a set of user
 * properties before each event. logConnectedEvent and logNoneEvent both call reportUserProfile and
 * then logEvent, so the properties are current when the event is recorded. The connection state,
 * IP and country fields are set elsewhere and only read at report time. firebaseAnalytics must be
 * assigned before any method here runs.
 */
package app.analytics

import android.os.Bundle
import app.config.MmkvStore
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar
import java.util.Date
import java.util.Locale

object AnalyticsReporter {

    lateinit var firebaseAnalytics: FirebaseAnalytics
    var initialized = false
    var started = false
    var enabled = true
    var connectedState = ""
    var connectedIp = ""
    /**
     * Starts as the device locale's country and is what reportUserProfile sends as StateIp.
     */
    var country = Locale.getDefault().country

    fun reportUserProfile(adIp: String, adCountry: String) {
        val now = System.currentTimeMillis()
        // With no stored start time the default is now, so dayDiff is 0 and the bucket is x0.
        val firstStartTime = MmkvStore.getValue("first_start_time", now)
        val calendarToday = Calendar.getInstance().apply {
            time = Date(now)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val calendarFirstStart = Calendar.getInstance().apply {
            time = Date(firstStartTime)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Both calendars are cut to midnight, so this counts calendar days, not elapsed 24-hour
        // spans.
        val dayDiff =
            ((calendarToday.time.time - calendarFirstStart.time.time) / 86400000).toInt()
        val userStayDay =
            "x" + when {
                dayDiff < 7 -> dayDiff.toString()
                7 <= dayDiff && 27 >= dayDiff -> {
                    // Weekly buckets from 7 to 27: dayDiff 15 gives (8/7)*7+7 = 14, so "x14~20".
                    val start = (dayDiff - 7) / 7 * 7 + 7
                    val end = start + 6
                    "$start~$end"
                }
                28 <= dayDiff && 60 >= dayDiff -> "28~60"
                else -> {
                    // Beyond 60 days the buckets are 30 days wide from 61: dayDiff 100 gives
                    // (39/30)*30+61 = 61, so "x61~90".
                    val start = (dayDiff - 61) / 30 * 30 + 61
                    val end = start + 29
                    "$start~$end"
                }
            }

        firebaseAnalytics.setUserProperty("StateIp", country)

        // The first locale country is stored and reused, so later locale changes leave StateUser
        // as it was.
        var stateUser = MmkvStore.getValue("stateUser", "")
        if (stateUser.isEmpty()) {
            stateUser = Locale.getDefault().country
            MmkvStore.putValue("stateUser", stateUser)
        }
        firebaseAnalytics.setUserProperty("StateUser", stateUser)

        firebaseAnalytics.setUserProperty("connected_state", connectedState)
        firebaseAnalytics.setUserProperty("connected_ip", connectedIp)


        firebaseAnalytics.setUserProperty("adIp", adIp)
        firebaseAnalytics.setUserProperty("adCountry", adCountry)
        firebaseAnalytics.setUserProperty("userStayDay", userStayDay)
    }

    fun logEvent(eventName: String, params: Bundle?) {
        firebaseAnalytics.logEvent(eventName, params)
    }

    fun logConnectedEvent(ip: String, country: String, key: String, params: Bundle?) {
        reportUserProfile(ip, country)
        logEvent(key, params)
    }

    fun logNoneEvent(key: String, params: Bundle?) {
        reportUserProfile("none", "none")
        logEvent(key, params)
    }

}

/*
 * Robolectric shadow of FirebaseAnalytics that appends each logged event and stores each user
 * property in companion collections. Tests query them with count and last, and
 * AppTestBase.endProcess clears them after every test.
 */
package com.evlavia.fast

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.CopyOnWriteArrayList

/** Test helper: records the analytics events and user properties, which Firebase here sends nowhere. */
@Implements(FirebaseAnalytics::class)
class AnalyticsRecorder {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    @Implementation
    fun setUserProperty(name: String, value: String?) {
        properties[name] = value
    }

    companion object {
        val events = CopyOnWriteArrayList<Pair<String, Bundle?>>()
        val properties = HashMap<String, String?>()

        fun count(name: String) = events.count { it.first == name }

        /**
         * Throws if no event of that name was logged, which fails the test.
         */
        fun last(name: String) = events.last { it.first == name }.second
    }
}

package com.evlavia.fast

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.CopyOnWriteArrayList

/** Test helper: records the analytics events the app logs, which Firebase here sends nowhere. */
@Implements(FirebaseAnalytics::class)
class AnalyticsRecorder {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    companion object {
        val events = CopyOnWriteArrayList<Pair<String, Bundle?>>()

        fun count(name: String) = events.count { it.first == name }

        fun last(name: String) = events.last { it.first == name }.second
    }
}

/*
 * Moves the stored first start time back by a number of days and checks the userStayDay bucket and
 * the connection properties present after an event is logged.
 */
package com.evlavia.fast

import app.analytics.AnalyticsReporter
import app.config.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalyticsTest : AppTestBase() {
    @Test
    fun everyEventCarriesTheStayDayBucketAndTheConnection() {
        // For example, 15 days back falls in x14~20, and 95 days back falls in x91~120.
        val days = mapOf(0 to "x0", 6 to "x6", 7 to "x7~13", 15 to "x14~20", 27 to "x21~27", 40 to "x28~60", 61 to "x61~90", 95 to "x91~120")
        val buckets = days.keys.map { day ->
            MmkvStore.putValue("first_start_time", System.currentTimeMillis() - day * 86_400_000L)
            AnalyticsReporter.connectedState = "JP"
            AnalyticsReporter.logNoneEvent("home", null)
            AnalyticsRecorder.properties["userStayDay"]
        }
        assertEquals(days.values.toList(), buckets)
        assertEquals("JP", AnalyticsRecorder.properties["connected_state"])
        assertEquals("none", AnalyticsRecorder.properties["adIp"])
    }
}

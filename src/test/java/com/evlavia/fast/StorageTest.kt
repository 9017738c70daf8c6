/*
 * Checks that AdFrequency reads the day's show and click counts back from storage. Both counts
 * read zero once the last show lies a day back.
 */
package com.evlavia.fast

import app.ads.AdManager
import app.ads.AdManager.AdLocation
import app.ads.model.AdFrequency
import org.junit.Assert.assertEquals
import org.junit.Test

class StorageTest : AppTestBase() {
    @Test
    fun adCountsAreKeptForTheDayAndStartAgainTheNext() {
        AdManager.setShowCount(AdLocation.Home)
        AdManager.setShowCount(AdLocation.Home)
        AdManager.setClickCount(AdLocation.Home)

        val restarted = AdFrequency(AdLocation.Home)
        assertEquals(2, restarted.showCount)
        assertEquals(1, restarted.clickCount)

        // 86,400,000 ms is one day.
        restarted.lastShowTime = System.currentTimeMillis() - 86_400_000
        assertEquals(0, restarted.showCount)
        assertEquals(0, AdFrequency(AdLocation.Home).clickCount)
    }
}

/*
 * Each test connects from the main screen and closes the Connecting ad, which leaves
 * ResultActivity on top. It then checks that screen's state image, its native ad and the ad
 * reports.
 */
package com.evlavia.fast

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ads.AdManager
import com.evlavia.fast.ui.result.ResultActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.Backend
import standin.Host

class ResultTest : AppTestBase() {
    private lateinit var result: ResultActivity

    @Before
    fun connectAndCloseTheAd() {
        connect(startOnMainScreen())
        closeAd()
        result = Host.top as ResultActivity
    }

    @Test
    fun afterAConnectTheSuccessImageAndTheResultAdShowAndTheNextAdIsLoaded() {
        assertEquals(R.mipmap.successful, shadowOf(result.findViewById<ImageView>(R.id.stateImage).drawable).createdFromResId)
        assertEquals("Sponsored", result.findViewById<LinearLayout>(R.id.adLayout).findViewById<TextView>(R.id.titleText).text)
        assertEquals(View.GONE, result.findViewById<View>(R.id.resultPlaceHolderImg).visibility)
        Host.run(100)
        // After 100 ms, the next Result ad is expected to be loaded.
        assertTrue(AdManager.hasAd(AdManager.AdLocation.Result))
    }

    @Test
    fun clickedAdIsTakenDownWhenTheScreenStopsAndItsClicksAreReported() {
        val adLayout = result.findViewById<LinearLayout>(R.id.adLayout)
        repeat(2) { adLayout.findViewById<View>(R.id.actionBtn).performClick() }
        // Going to the background stops the screen, which removes the clicked ad and shows the
        // placeholder.
        Host.background()

        assertEquals(0, adLayout.childCount)
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.resultPlaceHolderImg).visibility)
        waitFor("the reports") { listOf("\"com\"", "\"hem\"").all { key -> Backend.posts("/log/").any { key in it.body } } }
        // Only reports for the Result place count, and they are sorted into sc, com, hem because
        // they may arrive in any order. Each has hand 1, and hem's cu is 2 for the two taps.
        val events = Backend.posts("/log/").map { JSONObject(it.body).getJSONObject("log").getJSONArray("env").getJSONObject(0) }
            .filter { it.toString().contains("Result") }
            .sortedBy { listOf("sc", "com", "hem").indexOf(it.keys().next()) } // posted in parallel
        assertEquals(listOf("sc", "com", "hem"), events.map { it.keys().next() })
        assertEquals(listOf(1, 1, 1), events.map { it.getJSONArray(it.keys().next()).getJSONObject(0).getInt("hand") })
        assertEquals(2, events.last().getJSONArray("hem").getJSONObject(0).getInt("cu"))
    }
}

/*
 * Starts each test on the main screen with Backend running and VPN consent given. It then drives
 * the connect button, the server list and the home ad through Host, which runs the clock and
 * records the screens it opens. The checks read views, stored profiles, Backend's recorded posts
 * and AnalyticsRecorder.
 */
package com.evlavia.fast

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import app.model.ChoiceCityInfo
import app.proxy.core.database.ProfileStore
import app.proxy.core.prefs.DataStoreHolder
import com.evlavia.fast.ui.result.ResultActivity
import com.pages.main.PrivateActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Backend
import standin.Host

class MainScreenTest : AppTestBase() {
    private lateinit var main: PrivateActivity

    @Before
    fun openMainScreen() {
        main = startOnMainScreen()
    }

    private fun button() = main.findViewById<Button>(R.id.connectButton)

    /**
     * Gives the resource id the view's drawable was created from, for comparison with R ids.
     */
    private fun image(id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId

    private fun tapConnect() = connect(main)

    @Test
    fun connectUsesTheFastestReachableServerAndEndsOnTheResultScreen() {
        tapConnect()
        assertEquals(1, Backend.posts("/ssconfig/").size)
        assertEquals("Connected", button().text)
        assertEquals(R.drawable.h5, image(R.id.itemManager))
        val profile = ProfileStore.find(DataStoreHolder.store.getLong("profileId", 0))!!
        assertEquals("127.0.0.2 New York 8388", "${profile.host} ${profile.name} ${profile.remotePort}")
        // Once connected, a post to /pg2/ is expected.
        waitFor("the beat") { Backend.posts("/pg2/").isNotEmpty() }

        // Closing the Connecting ad opens the result screen with isLink true.
        closeAd()
        assertTrue(Host.top is ResultActivity)
        assertTrue(Host.intents.last().getBooleanExtra("isLink", false))
    }

    @Test
    fun secondTapDisconnectsAndShowsTheResult() {
        tapConnect()
        closeAd()
        // Finishing the result screen leads back to the main one.
        Host.top!!.finish()
        Host.run(100)

        button().performClick()
        Host.run(1500)
        assertEquals("Connect", button().text)
        assertEquals("XXL", AnalyticsRecorder.last("unlink")!!.getString("getPlace"))
        // Host.intents runs parallel to Host.opened, so index size minus 2 holds the
        // ResultActivity intent, opened just before its ad.
        assertEquals(listOf("ResultActivity", "AdActivity"), Host.opened.takeLast(2))
        assertEquals(false, Host.intents[Host.opened.size - 2].getBooleanExtra("isLink", true))
        Host.top!!.finish()
        // Finishing the ad leaves the result screen, which shows the failed image.
        Host.settle()
        assertEquals(R.mipmap.failed, shadowOf(Host.top!!.findViewById<ImageView>(R.id.stateImage).drawable).createdFromResId)
    }

    @Test
    fun withoutNetworkOnlyAToastShows() {
        // With no active network, the tap only shows a toast: no connect happens and no linkClick
        // event is logged.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        button().performClick()
        Host.run(3000)
        assertEquals("No Network, Please Check your phone Network", ShadowToast.getTextOfLatestToast())
        assertEquals("Connect", button().text)
        assertEquals(0, AnalyticsRecorder.count("linkClick"))
    }

    @Test
    fun emptyListAndUnreachableServersEndInFailure() {
        // An empty countries list makes the attempt fail with getPlace noList. The Frankfurt pick
        // then fails with T and class de.
        Backend.data.put("countries", JSONArray())
        tapConnect()
        closeAd()
        assertEquals("noList", AnalyticsRecorder.last("linkFalse")!!.getString("getPlace"))
        assertEquals("Connect", button().text)

        main.viewModel.choiceInfo.set(ChoiceCityInfo("Frankfurt", "Germany", "DE", 4))
        Backend.start()
        tapConnect()
        assertEquals("T", AnalyticsRecorder.last("linkFalse")!!.getString("getPlace"))
        assertEquals("de", AnalyticsRecorder.last("linkFalse")!!.getString("class"))
    }

    /** Opens the server list over the main screen and goes back. */
    private fun leaveAndComeBack() {
        main.openServices()
        Host.settle()
        Host.top!!.finish()
        Host.settle()
    }

    @Test
    fun homeAdFillsItsPlaceAndAClickTakesItDownAtTheNextStop() {
        val adLayout = main.findViewById<LinearLayout>(R.id.adLayout)
        assertEquals(View.VISIBLE, adLayout.visibility)
        assertEquals(1, adLayout.childCount)
        // After the click, the next stop empties the layout and shows the placeholder.
        adLayout.findViewById<View>(R.id.titleText).performClick()

        leaveAndComeBack()
        assertEquals(0, adLayout.childCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.homeAdPlaceHollder).visibility)
        // Coming back again still loads nothing.
        leaveAndComeBack()
        assertEquals(0, adLayout.childCount)

        // Moving lastAdTime 10,000 ms earlier is enough for the next return to load a new ad.
        main.viewModel.lastAdTime -= 10_000
        leaveAndComeBack()
        assertEquals(1, adLayout.childCount)
    }
}

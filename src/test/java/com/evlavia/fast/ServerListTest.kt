/*
 * Opens the server list from the main screen and checks how it loads, keeps and applies a pick.
 * openList and pick drive the ServicesActivity views through Host. The checks read the adapter,
 * the screens Host opened and Backend's recorded posts.
 */
package com.evlavia.fast

import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import app.proxy.core.database.ProfileStore
import app.proxy.core.prefs.DataStoreHolder
import com.evlavia.fast.ui.servers.ServicesActivity
import com.google.android.gms.ads.AdActivity
import com.pages.main.PrivateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.Backend
import standin.Host

class ServerListTest : AppTestBase() {
    private lateinit var main: PrivateActivity

    @Before
    fun openMainScreen() {
        main = startOnMainScreen()
    }

    private fun openList(): ServicesActivity {
        main.findViewById<View>(R.id.serverLayout).performClick()
        Host.settle()
        return Host.top as ServicesActivity
    }

    private fun ServicesActivity.list() = findViewById<ExpandableListView>(R.id.listView)

    /** Taps row [child] of the group named [group]. */
    private fun ServicesActivity.pick(group: String, child: Int) {
        // Finds the group by its display name and expands it. It then clicks the child at its flat
        // list position, which counts expanded rows.
        val index = adapter.services.indexOfFirst { it.getCityName() == group }
        list().expandGroup(index)
        list().performItemClick(null, list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(index, child)), 0)
        Host.settle()
    }

    @Test
    fun listShowsTheLoadingOverlayUntilTheReplyThenTheServersAndIsKeptForNextTime() {
        val list = openList()
        waitFor("the server list") { list.adapter.groupCount > 1 }

        assertNotNull(list.loadingView!!.findViewById(R.id.loadingImg))
        // After the reply, the loading overlay still exists but is no longer attached.
        assertNull(list.loadingView!!.parent)
        assertEquals(listOf("Smart Location", "The Most Private", "United States - New York", "United States - Los Angeles",
            "Japan - Tokyo", "Germany - Frankfurt"), list.adapter.services.map { it.getCityName() })
        // Two leading groups have no children, then each city has 25 rows. Row 24 is the last and
        // reads Tokyo - 025.
        assertEquals(listOf(0, 0, 25, 25, 25, 25), list.adapter.services.indices.map { list.adapter.getChildrenCount(it) })
        assertEquals("Japan - Tokyo - 025", "Japan - " + list.adapter.getChild(4, 24))

        list.finish()
        Host.settle()
        // The second opening shows all six groups at once, and Backend saw a single /services/
        // request.
        assertEquals(6, openList().adapter.groupCount)
        assertEquals(1, Backend.posts("/services/").size)
    }

    @Test
    fun pickedCityShowsOnTheMainScreen() {
        val list = openList()
        waitFor("the server list") { list.adapter.groupCount > 1 }
        list.pick("Japan - Tokyo", 2)
        // A pick while disconnected leaves the list open. Back then shows an ad, and closing it
        // returns to the main screen with the picked city and flag.
        assertFalse(list.isFinishing)
        list.findViewById<View>(R.id.backButton).performClick()
        Host.settle()
        closeAd()

        assertTrue(Host.top is PrivateActivity)
        Host.run(100)
        assertEquals("Japan - Tokyo", main.findViewById<TextView>(R.id.serverName).text)
        assertEquals(R.mipmap.japan, shadowOf(main.findViewById<ImageView>(R.id.flagImage).drawable).createdFromResId)
    }

    @Test
    fun pickWhileConnectedReconnectsToTheNewCityWithoutAResultScreen() {
        connect(main)
        closeAd()
        Host.top!!.finish()
        Host.settle()

        val list = openList()
        waitFor("the server list") { list.adapter.groupCount > 1 }
        list.pick("Japan - Tokyo", 0)
        // While connected, a pick returns straight to the main screen, which reconnects without a
        // tap. The new profile uses the Tokyo address, and no ResultActivity opens.
        assertTrue(Host.top is PrivateActivity)
        Host.run(1500)
        connect(main, tap = false)

        assertEquals("127.0.0.4", ProfileStore.find(DataStoreHolder.store.getLong("profileId", 0))!!.host)
        assertEquals(listOf("ServicesActivity", "AdActivity"), Host.opened.takeLast(2))
        assertEquals("Connected", main.findViewById<TextView>(R.id.connectButton).text)
    }

    @Test
    fun backShowsTheReadyMainBackAdAndTheListClosesWithIt() {
        val list = openList()
        // The 100 ms wait lets the MainBack ad load before back is tapped.
        Host.run(100)
        list.findViewById<View>(R.id.backButton).performClick()
        Host.settle()
        assertTrue(Host.top is AdActivity)
        // The list stays until the ad closes and is then destroyed.
        assertFalse(list.isFinishing)

        closeAd()
        assertTrue(list.isDestroyed)
        assertTrue(Host.top is PrivateActivity)
    }
}

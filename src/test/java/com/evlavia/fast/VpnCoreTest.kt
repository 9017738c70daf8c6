package com.evlavia.fast

import android.content.Intent
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceDataStore
import app.proxy.core.VpnManager
import app.proxy.core.database.ProfileStore
import app.proxy.core.database.ServerProfile
import app.proxy.core.prefs.DataStoreHolder
import app.proxy.core.prefs.KeyValueStore
import app.proxy.core.prefs.PreferenceChangeListener
import app.proxy.core.state.PreferenceStore
import com.github.shadowsocks.preference.HostsSummaryProvider
import com.pages.main.PrivateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class VpnCoreTest : AppTestBase() {
    @Test
    fun mainScreenFollowsTheTunnelFromConnectToClose() {
        val main = Robolectric.buildActivity(PrivateActivity::class.java).setup().get()
        val states = ArrayList<PreferenceStore>()
        // observeForever keeps every value, so the whole sequence is checked in order, starting
        // with the value held when observing begins.
        main.viewModel.stateLiveData.observeForever { states += it }
        val profile = ServerProfile().apply { name = "Tokyo"; host = "127.0.0.4" }
        ProfileStore.save(profile)
        DataStoreHolder.store.putLong("profileId", profile.id)

        VpnManager.reconnect()
        idle()
        app.sendBroadcast(Intent("com.github.shadowsocks.CLOSE"))
        idle()

        assertEquals(listOf(PreferenceStore.Idle, PreferenceStore.Connecting, PreferenceStore.Connected,
            PreferenceStore.Stopping, PreferenceStore.Stopped), states)
    }

    @Test
    fun preferencesAreKeptAndEachChangeIsTold() {
        val told = ArrayList<String>()
        DataStoreHolder.store.listeners += object : PreferenceChangeListener {
            override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
                told += key
            }
        }
        DataStoreHolder.store.putLong("assetUpdateTime", 1234L)

        assertEquals(listOf("assetUpdateTime"), told)
        // A new KeyValueStore reads the same rows; a key without a row gives the default.
        assertEquals(1234L, KeyValueStore().getLong("assetUpdateTime", -1))
        assertEquals(-1L, KeyValueStore().getLong("profileId", -1))
    }

    @Test
    fun hostsSummaryCountsTheHostNames() {
        val preference = EditTextPreference(app)
        // One name from the first line, two from the third once "# office" is cut, none from the
        // comment or the line without a numeric address: 3.
        preference.text = "127.0.0.1 localhost\n# a comment\n10.0.0.2 printer scanner # office\nnot-an-address name\n"
        assertEquals("3 hosts", HostsSummaryProvider.provideSummary(preference))
        preference.text = "::1 ip6-localhost"
        assertEquals("1 host", HostsSummaryProvider.provideSummary(preference))
        preference.text = null
        assertEquals("0 hosts", HostsSummaryProvider.provideSummary(preference))
    }

    @Test
    fun startCopiesTheBundledRulesOncePerAppUpdate() {
        val copy = File(app.noBackupFilesDir, "bypass-lan.acl")
        assertEquals(app.assets.open("acl/bypass-lan.acl").reader().readText(), copy.readText())

        copy.delete()
        // lastUpdateTime is unchanged, so this start must not copy the file again.
        restart()
        assertFalse(copy.exists())

        // A later update time makes the next start copy again and store that time under
        // assetUpdateTime.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime += 1000
        restart()
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).lastUpdateTime,
            DataStoreHolder.store.getLong("assetUpdateTime", -1))
        assertTrue(copy.exists())
    }

    private fun restart() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        app.onCreate()
    }
}

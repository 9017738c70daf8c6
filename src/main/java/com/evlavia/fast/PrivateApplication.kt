/*
 * Starts the app process: only the process whose name equals the package name sets up storage,
 * ads, analytics and the background IP and ad ID threads, while every process sets up the core
 * app, work scheduling and notification channels. The main process fills the static context first,
 * so IpPinger and other getAppContext callers work only after that step. Ad settings come from
 * stored text or an embedded fallback, then a remote ad config request is sent, and the per-place
 * caches and counters are filled. File moves, asset copies and channels are redone on each start
 * but guarded by version, readability or update-time checks.
 */
package com.evlavia.fast

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.os.Process
import android.os.UserManager
import android.provider.Settings
import android.util.Base64
import androidx.core.content.getSystemService
import androidx.work.Configuration
import androidx.work.WorkManager
import app.ads.AdConfigHandler
import app.ads.AdManager
import app.ads.device.DeviceInfoReporter
import app.ads.loader.AdCache
import app.ads.model.AdFrequency
import app.ads.network.PrivateOkHttpClient
import app.ads.network.RequestData
import app.analytics.AnalyticsReporter
import app.config.AdConfigHandler as AdConfigResponseHandler
import app.config.AdIdFetcher
import app.config.IpConfigHandler
import app.config.MmkvStore
import app.core.AppConfigurator
import app.core.AppCore
import app.core.device.DeviceState
import app.core.platform.PlatformCheck
import app.core.storage.RuleFileStore
import app.core.util.ErrorLogger
import app.core.util.UserUnlockHandler
import app.lifecycle.AppLifecycleTracker
import app.proxy.core.prefs.DataStoreHolder
import app.utils.StringUtils
import com.facebook.ads.AudienceNetworkAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.pages.main.PrivateActivity
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Vector

/**
 * Application subclass whose onCreate runs once per process, so the main-process check inside it
 * decides which setup each process gets.
 */
class PrivateApplication() : Application()
{
    /**
     * Runnable that sends the IP request and repeats it until a value is stored under "stateIp";
     * it blocks its thread, so it is started on a new Thread rather than on the main thread.
     */
    class IpPinger : Runnable
    {
        companion object {
            /**
             * One shared instance, handed to a new Thread in onCreate.
             */
            val instance = IpPinger()
        }

        // The first request is sent unconditionally, even if "stateIp" already holds a value from
        // an earlier run; only the loop checks the stored value.
        override fun run() {
            // The URL is the fixed base with the ipUrl resource string appended; it reads
            // resources through getAppContext, so this needs context to be set already.
            var url = StringUtils.builder("https://api.service.example").append(
                getAppContext().resources.getString(
                    R.string.ipUrl,
                )
            ).toString()
            var request = RequestData();
            request.baseUrl = url;
            request.suffix = "";
            request.extraParams = ""
            request.shouldVerify = true;
            PrivateOkHttpClient.postInfo(request, IpConfigHandler(null));

            // Waits 11500 ms (11.5 seconds) before checking whether the response handler stored a
            // value, so each retry is spaced about 11.5 seconds apart, plus the request time.
            Thread.sleep(11500)

            // Keep asking until an IP state has been stored
            while (
                MmkvStore.getValue("stateIp", "").isEmpty()
            )
            {
                url = StringUtils.builder("https://api.service.example").append(
                    getAppContext().resources.getString(
                        R.string.ipUrl,
                    )
                ).toString()
                request = RequestData();
                request.baseUrl = url;
                request.suffix = "";
                request.extraParams = ""
                request.shouldVerify = true;
                PrivateOkHttpClient.postInfo(request, IpConfigHandler(null));

                // Same spacing as the first attempt; the loop has no attempt limit and ends only
                // when "stateIp" becomes non-empty.
                Thread.sleep(11500)
            }
        }
    }

    companion object {
        /**
         * Set only inside the main-process branch of onCreate; reading it in another process, or
         * before that line runs, throws UninitializedPropertyAccessException because it is
         * lateinit.
         */
        lateinit var context: Application

        /**
         * JvmStatic lets Java callers use PrivateApplication.getAppContext() directly instead of
         * going through Companion.
         */
        @JvmStatic
        public fun getAppContext(): Application {
            return context
        }
    }

    override fun onCreate() {
        super.onCreate()
        val pkgName = packageName
        // The process name is found by matching this pid against the running app processes,
        // because several processes of the app run the same onCreate.
        val pid = Process.myPid()
        // Starts as an empty string, so if no entry matches the pid, the equals check below fails
        // and the main-process setup is skipped.
        var processName: String? = ""
        val activityMg = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val processes: List<RunningAppProcessInfo> = activityMg.getRunningAppProcesses()
        for (info in processes) {
            if (info.pid == pid) {
                processName = info.processName
                break
            }
        }
        // Ads, analytics and config requests are only set up in the main process
        if (processName.equals(pkgName)) {
            // Must come first in the branch: the Firebase call, the resource lookups below and
            // IpPinger all read context.
            context = this

            // MMKV.initialize runs before the first MmkvStore read in this method.
            MMKV.initialize(this)

            AnalyticsReporter.firebaseAnalytics = FirebaseAnalytics.getInstance(
                context,
            )
            // A stored value of 0L, the default when the key is absent, means no start time has
            // been saved yet.
            val firstStartTime = MmkvStore.getValue(
                "first_start_time",
                0L,
            );
            // The time is written only on the first start, so later starts keep the original
            // timestamp.
            if (firstStartTime == 0L) {
                fun saveStartTime() =
                    MmkvStore.putValue(
                        "first_start_time",
                        System.currentTimeMillis(),
                    )

                saveStartTime()
            }

            // Initial facebook ad sdk.
            AudienceNetworkAds.initialize(this)

            // Init ad manager
            AdManager.parseConfig(
                MmkvStore.getValue(
                    "adWFConfig",
                    "",
                ).ifEmpty {
                    // Used only when "adWFConfig" is missing or empty: the embedded Base64 text is
                    // decoded (NO_WRAP) and read as UTF-8 before being passed to
                    // AdManager.parseConfig.
                    Base64.decode(
                        "ewogICAgInNob3dOdW0iOiA0MCwKICAgICJjbGlja051bSI6IDgsCiAgICAibG9hZGluZyI6IHsKICAgICAgICAic2hvd051bSI6IDEwLAogICAgICAgICJjbGlja051bSI6IDMsCiAgICAgICAgImFkcyI6IFsKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC80NTIxNjgwNTQ0IiwKICAgICAgICAgICAgICAgICJ0eXBlIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAiaW50ZXJzdGl0aWFsQWQiLAogICAgICAgICAgICAgICAgImxldmVsIjogNCwKICAgICAgICAgICAgICAgICJ0aW1lT3V0IjogNQogICAgICAgICAgICB9LAogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzcyMjYwODI1NDAiLAogICAgICAgICAgICAgICAgInR5cGUiOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJpbnRlcnN0aXRpYWxBZCIsCiAgICAgICAgICAgICAgICAibGV2ZWwiOiAyLAogICAgICAgICAgICAgICAgInRpbWVPdXQiOiA1CiAgICAgICAgICAgIH0sCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvNTMzNDg5NTMwNiIsCiAgICAgICAgICAgICAgICAidHlwZSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogImludGVyc3RpdGlhbEFkIiwKICAgICAgICAgICAgICAgICJsZXZlbCI6IDEsCiAgICAgICAgICAgICAgICAidGltZU91dCI6IDEwCiAgICAgICAgICAgIH0KICAgICAgICBdCiAgICB9LAogICAgImNvbm5lY3QiOiB7CiAgICAgICAgInNob3dOdW0iOiAxMCwKICAgICAgICAiY2xpY2tOdW0iOiAzLAogICAgICAgICJhZHMiOiBbCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvNjc0MzM0NTc0NiIsCiAgICAgICAgICAgICAgICAidHlwZSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogImludGVyc3RpdGlhbEFkIiwKICAgICAgICAgICAgICAgICJsZXZlbCI6IDQsCiAgICAgICAgICAgICAgICAidGltZU91dCI6IDUKICAgICAgICAgICAgfSwKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC85MjQ2MjIwMTU5IiwKICAgICAgICAgICAgICAgICJ0eXBlIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAiaW50ZXJzdGl0aWFsQWQiLAogICAgICAgICAgICAgICAgImxldmVsIjogMywKICAgICAgICAgICAgICAgICJ0aW1lT3V0IjogNQogICAgICAgICAgICB9LAogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzIwNTE0Mjk4NzciLAogICAgICAgICAgICAgICAgInR5cGUiOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJpbnRlcnN0aXRpYWxBZCIsCiAgICAgICAgICAgICAgICAibGV2ZWwiOiAyLAogICAgICAgICAgICAgICAgInRpbWVPdXQiOiAxMAogICAgICAgICAgICB9CiAgICAgICAgXQogICAgfSwKICAgICJob21lIjogewogICAgICAgICJzaG93TnVtIjogMTAsCiAgICAgICAgImNsaWNrTnVtIjogMiwKICAgICAgICAiYWRzIjogWwogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzM2OTE4MTQ2MDciLAogICAgICAgICAgICAgICAgInR5cGUiOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJpbnNpZGVOYXRpdmVBZCIsCiAgICAgICAgICAgICAgICAibGV2ZWwiOiAzLAogICAgICAgICAgICAgICAgInRpbWVPdXQiOiA1CiAgICAgICAgICAgIH0sCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvMTA2NTY1MTI2NSIsCiAgICAgICAgICAgICAgICAidHlwZSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogImluc2lkZU5hdGl2ZUFkIiwKICAgICAgICAgICAgICAgICJsZXZlbCI6IDIsCiAgICAgICAgICAgICAgICAidGltZU91dCI6IDUKICAgICAgICAgICAgfSwKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC80NTcxOTk5MDQyIiwKICAgICAgICAgICAgICAgICJ0eXBlIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAiaW5zaWRlTmF0aXZlQWQiLAogICAgICAgICAgICAgICAgImxldmVsIjogMSwKICAgICAgICAgICAgICAgICJ0aW1lT3V0IjogMTAKICAgICAgICAgICAgfQogICAgICAgIF0KICAgIH0sCiAgICAicmVzdWx0IjogewogICAgICAgICJzaG93TnVtIjogMTAsCiAgICAgICAgImNsaWNrTnVtIjogMiwKICAgICAgICAiYWRzIjogWwogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzIwNTAyNTY0MTYiLAogICAgICAgICAgICAgICAgInR5cGUiOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJpbnNpZGVOYXRpdmVBZCIsCiAgICAgICAgICAgICAgICAibGV2ZWwiOiAzLAogICAgICAgICAgICAgICAgInRpbWVPdXQiOiA1CiAgICAgICAgICAgIH0sCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvNzExMTAxMTQwNyIsCiAgICAgICAgICAgICAgICAidHlwZSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogImluc2lkZU5hdGl2ZUFkIiwKICAgICAgICAgICAgICAgICJsZXZlbCI6IDIsCiAgICAgICAgICAgICAgICAidGltZU91dCI6IDUKICAgICAgICAgICAgfSwKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC8zMTcxNzY2MzkxIiwKICAgICAgICAgICAgICAgICJ0eXBlIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAiaW5zaWRlTmF0aXZlQWQiLAogICAgICAgICAgICAgICAgImxldmVsIjogMSwKICAgICAgICAgICAgICAgICJ0aW1lT3V0IjogMTAKICAgICAgICAgICAgfQogICAgICAgIF0KICAgIH0sCiAgICAibWFpbkJhY2siOiB7CiAgICAgICAgInNob3dOdW0iOiAxMCwKICAgICAgICAiY2xpY2tOdW0iOiAzLAogICAgICAgICJhZHMiOiBbCiAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTY0NjU3NTM1NDY1MjYzOTAvNjkxOTQzOTcxNCIsCiAgICAgICAgICAgICAgICAidHlwZSI6ICJhZG1vYiIsCiAgICAgICAgICAgICAgICAiYWRUeXBlIjogImludGVyc3RpdGlhbEFkIiwKICAgICAgICAgICAgICAgICJsZXZlbCI6IDQsCiAgICAgICAgICAgICAgICAidGltZU91dCI6IDUKICAgICAgICAgICAgfSwKICAgICAgICAgICAgewogICAgICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItNjQ2NTc1MzU0NjUyNjM5MC82ODY0NzcyODU5IiwKICAgICAgICAgICAgICAgICJ0eXBlIjogImFkbW9iIiwKICAgICAgICAgICAgICAgICJhZFR5cGUiOiAiaW50ZXJzdGl0aWFsQWQiLAogICAgICAgICAgICAgICAgImxldmVsIjogMywKICAgICAgICAgICAgICAgICJ0aW1lT3V0IjogNQogICAgICAgICAgICB9LAogICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi02NDY1NzUzNTQ2NTI2MzkwLzkyOTkzNjQ1MDciLAogICAgICAgICAgICAgICAgInR5cGUiOiAiYWRtb2IiLAogICAgICAgICAgICAgICAgImFkVHlwZSI6ICJpbnRlcnN0aXRpYWxBZCIsCiAgICAgICAgICAgICAgICAibGV2ZWwiOiAyLAogICAgICAgICAgICAgICAgInRpbWVPdXQiOiAxMAogICAgICAgICAgICB9CiAgICAgICAgXQogICAgfQp9",
                        Base64.NO_WRAP,
                    ).toString(Charsets.UTF_8)
                },
            )

            // The ad config URL is the base with the adConfigUrl resource string appended; the
            // device's ANDROID_ID goes into the suffix, so the request carries it as a query
            // value.
            val adConfigUrl = StringUtils.builder("https://api.service.example").append(
                context.resources.getString(
                    R.string.adConfigUrl,
                )
            ).toString()
            val suffix = StringUtils.builder("&attack=").append(
                Settings.System.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID,
                )
            ).toString()
            val adConfigRequest = RequestData();
            adConfigRequest.baseUrl = adConfigUrl;
            adConfigRequest.suffix = suffix;
            adConfigRequest.extraParams = ""
            adConfigRequest.shouldVerify = true;
            // The request is sent before the cache and state maps below are filled; its result
            // goes to the handler wrapping AdConfigHandler.
            PrivateOkHttpClient.getInfo(adConfigRequest, AdConfigResponseHandler(AdConfigHandler));

            // Initial ad cache
            for (location in AdManager.AdLocation.values()) {
                // Every place gets an empty Vector, so lookups by any place find a list.
                AdCache.adCache[location] = Vector()
            }
            // Initial ad state
            for (location in AdManager.AdLocation.values()) {
                // Every place gets its own AdFrequency.
                AdManager.states[location] = AdFrequency(location)
            }

            // Registered only in the main process, so activity tracking does not happen in the
            // other processes.
            registerActivityLifecycleCallbacks(AppLifecycleTracker())
            // The IP loop and the ad ID fetch each get their own thread, so their blocking work
            // does not hold up onCreate.
            Thread(IpPinger.instance).start();
            Thread(AdIdFetcher(DeviceInfoReporter)).start();
        }

        // Runs in every process, unlike the branch above, so AppCore.app is set in every process,
        // while context is set only in the main one.
        AppCore.app = this
        AppCore.configurator = AppConfigurator(PrivateActivity::class)

        // On API 24 and above the config database is moved and any readable custom-rules file is
        // copied to its backup location and then deleted; canRead is false when the file is
        // absent, so later starts skip the copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppCore.deviceStorage.moveDatabaseFrom(this, "config.db")
            val rulesFile = RuleFileStore.fileIn("custom-rules", this)
            if (rulesFile.canRead()) {
                val backupFile = RuleFileStore.backupFile("custom-rules")
                // The whole file is read into memory and written out in one call before the
                // original is deleted, so the delete follows a finished write.
                backupFile.writeText(rulesFile.readText())
                rulesFile.delete()
            }
        }

        // Turns on kotlinx coroutine debug mode for this process before any coroutine work below.
        System.setProperty("kotlinx.coroutines.debug", "on")
        // WorkManager is initialized by hand with AppCore.deviceStorage as its context and a
        // default Configuration.
        WorkManager.initialize(AppCore.deviceStorage, Configuration.Builder().build())

        // The == true check treats a missing UserManager the same as a locked user, so the unlock
        // handler runs only when the user is known to be unlocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceState.isUserUnlockSupported() && getSystemService<UserManager>()?.isUserUnlocked == true) {
            UserUnlockHandler.onUserUnlocked()
        }

        if (DeviceState.needsMigration()) {
            // runBlocking holds the calling thread until PlatformCheck.init finishes, and it runs
            // only when a migration is needed and the platform check is not already ready.
            if (!PlatformCheck.isReady()) runBlocking { PlatformCheck.init() }
        }

        // Copy the bundled ACL files again after an app update
        if (DataStoreHolder.store.getLong("assetUpdateTime", -1) != AppCore.packageInfo.lastUpdateTime) {
            val assetManager = assets
            try {
                // Each file under the acl asset folder is written to noBackupFilesDir under the
                // same name, replacing any earlier copy.
                for (path in assetManager.list("acl")!!) {
                    assetManager.open("acl/$path").use { input ->
                        val dest = File(AppCore.appLazy.value.noBackupFilesDir, path)
                        FileOutputStream(dest).use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            } catch (e: IOException) {
                // An IOException stops the remaining copies and is only logged; the method then
                // continues.
                ErrorLogger.log(e)
            }
            // The update time is saved even after a logged failure, so a failed copy is not tried
            // again until the next app update.
            DataStoreHolder.store.putLong("assetUpdateTime", AppCore.packageInfo.lastUpdateTime)
        }

        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = AppCore.app.getSystemService<NotificationManager>()!!
            nm.createNotificationChannels(listOf(
                NotificationChannel("service-vpn", AppCore.app.getText(R.string.service_vpn), NotificationManager.IMPORTANCE_LOW),
                NotificationChannel("service-proxy", AppCore.app.getText(R.string.service_proxy), NotificationManager.IMPORTANCE_LOW),
                NotificationChannel("service-transproxy", AppCore.app.getText(R.string.service_transproxy), NotificationManager.IMPORTANCE_LOW)))
            // The "service-nat" channel is removed on every start on API 26 and above, while the
            // three service channels are created with low importance.
            nm.deleteNotificationChannel("service-nat")
        }
    }
}

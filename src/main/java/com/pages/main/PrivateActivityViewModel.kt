/*
 * Drives the main screen's connect button as a view model that also observes the activity
 * lifecycle. A tap on connect resets the attempt, marks it Connecting, starts loading the
 * connecting interstitial, fetches a server list, pings it and saves the first reachable server as
 * the active profile. Two inputs then race to settle the attempt: the connect phase set by the
 * ping path, and the interstitial state set by the ad listener, with a 2-second and a 15-second
 * timer as fallbacks. Whichever settles it calls onAdReady, which reconnects the VPN when the
 * phase is Prepared and reports failure otherwise. Connection state is mirrored into a shared
 * companion field, LiveData and observable fields for the view.
 */
package com.pages.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.databinding.ObservableField
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.SsConfigHandler
import app.ads.AdManager
import app.ads.AdManager.AdLocation
import ad.base.BaseAd
import app.ads.interstitial.base.InterstitialAdTracker
import app.ads.callback.AdListener2
import app.ads.model.AdState
import app.ads.device.ClickLimiter
import app.ads.device.DeviceState
import app.ads.network.PrivateOkHttpClient
import app.ads.network.RequestData
import app.analytics.AnalyticsReporter
import app.model.ChoiceCityInfo
import app.model.ServerEntry
import app.proxy.core.VpnManager
import app.proxy.core.database.ProfileStore
import app.proxy.core.database.ServerProfile
import app.proxy.core.prefs.DataStoreHolder
import app.proxy.core.state.PreferenceStore
import app.vpn.status.ModelActionLambda
import app.vpn.status.disconnectVpn
import app.vpn.status.Pinger
import app.vpn.status.ServerListCallback
import app.vpn.status.phase.ConnectPhase
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import com.evlavia.fast.widget.BeatService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Must be registered as a lifecycle observer so resume and stop keep the resumed flag current,
 * because that flag gates every ad display below.
 */
class PrivateActivityViewModel : ViewModel(), LifecycleObserver {

    companion object {
        /**
         * Shared by all instances and written only by setConnectionState, so isConnected and
         * isConnecting can be read without a view model reference.
         */
        var globalState: PreferenceStore = PreferenceStore.Idle

        fun isConnected(): Boolean = globalState == PreferenceStore.Connected
        /**
         * Stopping counts as connecting too, so callers treat a teardown in progress as busy.
         */
        fun isConnecting(): Boolean =
            globalState == PreferenceStore.Connecting || globalState == PreferenceStore.Stopping
    }

    /**
     * Set when the home ad is clicked; stop reads and clears it to hide the home ad once the user
     * leaves through that click.
     */
    var adShown = false
    /**
     * True between resume and stop; ad views are only made visible while it holds.
     */
    var resumed = false
    /**
     * Time of the last home ad show in milliseconds; 0 means none yet, which isAdIntervalPassed
     * treats as passed.
     */
    var lastAdTime = 0L
    @JvmField var primitiveAd: InterstitialAdTracker? = null
    /**
     * Fires 15 seconds after a tap and settles the attempt if nothing else has; its being active
     * while retryJob is not is how isWaitingForFail detects the window after the 2-second check.
     */
    private var failureJob: Job? = null
    /**
     * Fires 2 seconds after a tap, giving the interstitial a short head start before a phase
     * result is acted on.
     */
    private var retryJob: Job? = null
    var connectedAt = 0L
    @JvmField var insertAd: BaseAd? = null
    var connectStartTime = 0L
    var connectionState = PreferenceStore.Idle
        private set
    var choiceInfo = ObservableField(ChoiceCityInfo())
    val disconnecting = ObservableField(false)
    val stateLiveData = MutableLiveData(connectionState)
    val buttonText = ObservableField("Connect")
    val pinger = Pinger()
    /**
     * Server preparation phase of the current attempt, written only through setConnectPhase so its
     * guard and side effects apply.
     */
    private var connectPhase = ConnectPhase.Init
    @JvmField val connectedAdVisible = MutableLiveData(false)
    val connecting = MutableLiveData(false)
    val homeAdVisible = MutableLiveData(false)

    @JvmField val homeAdListener = object : AdListener2 {
        override fun onAdShown() {
            // Starts the 10-second interval checked by isAdIntervalPassed and preloads the next
            // home ad with this same listener.
            lastAdTime = System.currentTimeMillis()
            AdManager.loadAd(AdLocation.Home, this)
            primitiveAd?.let { tracker ->
                val bundle = Bundle()
                bundle.putString("getPlace", "home")
                tracker.logKeyedEvent2("adPrimitiveShow", bundle)
            }
        }

        override fun onAdLoaded() {
            // Makes the new ad visible only if the screen is resumed and the interval has passed.
            refreshHomeAd()
        }

        override fun onAdClicked() {
            adShown = true
            primitiveAd?.let { tracker ->
                val bundle = Bundle()
                bundle.putString("getPlace", "home")
                tracker.logKeyedEvent("adPrimitiveClick", bundle)
            }
        }
    }

    /**
     * State of the connecting interstitial for the current attempt, written only through
     * setInsertAdState so its side effects run.
     */
    var insertAdState = AdState.Init
        private set
    @JvmField val insertAdListener = object : AdListener2 {
        override fun onAdFailed(msg: String) {
            setInsertAdState(AdState.Failed)
        }

        override fun onAdClosed() {
            setInsertAdState(AdState.Closed)
            // Dropped after close so later show or click callbacks log nothing for this ad.
            insertAd = null
        }

        override fun onAdShown() {
            setInsertAdState(AdState.Show)
            insertAd?.let { ad ->
                val bundle = Bundle()
                bundle.putString("getPlace", "link")
                ad.logKeyedEvent2("adInsertShow", bundle)
            }
        }

        override fun onAdClicked() {
            insertAd?.let { ad ->
                val bundle = Bundle()
                bundle.putString("getPlace", "link")
                ad.logKeyedEvent("adInsertClick", bundle)
            }
        }

        override fun onAdLoading() {
            setInsertAdState(AdState.Loading)
        }

        override fun onAdLoaded() {
            setInsertAdState(AdState.Loaded)
        }

        override fun onAdLimited() {
            setInsertAdState(AdState.Limited)
        }
    }

    @JvmField val resultAdVisible = MutableLiveData(false)
    var placeCode = ""

    /**
     * Every connection state change passes through here; the extra work below runs only on
     * reaching Connected.
     */
    fun onStateChanged(newState: PreferenceStore) {
        setConnectionState(newState)
        if (newState == PreferenceStore.Connected) {
            // The connected ad is shown when the interstitial reached an ok state other than
            // Closed, or is still loading, and the screen is resumed.
            if (insertAdState.isOk && insertAdState != AdState.Closed && resumed) {
                connectedAdVisible.value = true
            }
            if (insertAdState == AdState.Loading && resumed) {
                connectedAdVisible.value = true
            }
            // Reaching Connected settles the attempt, so the timers are cancelled to keep them
            // from calling onAdReady or onConnectFailed afterwards.
            cancelJobs()

            val appCtx = PrivateApplication.getAppContext()
            val serviceIntent = Intent(appCtx, BeatService::class.java)
            // BeatService runs while connected; setConnectionState stops it again on Stopped.
            appCtx.startService(serviceIntent)

            // The class value is the default code for a default choice, otherwise the chosen code
            // in lower case; an absent choice yields an empty string.
            val bundle = Bundle().apply {
                putString(
                    "class",
                    if (choiceInfo.get()?.isDefault() == true) choiceInfo.get()?.getDefaultCode()
                        ?: ""
                    else choiceInfo.get()?.code?.lowercase(Locale.getDefault()) ?: ""
                )
            }
            AnalyticsReporter.logNoneEvent("linkTrue", bundle)

            // Seconds from tap to connect, rounded up: 3200 ms gives 3.2 and is logged as 4.
            val successBundle = Bundle().apply {
                putString(
                    "second",
                    "${Math.ceil(((System.currentTimeMillis() - connectStartTime) / 1000.0)).toInt()}"
                )
            }
            AnalyticsReporter.logNoneEvent("linkSuccess", successBundle)
            connectedAt = System.currentTimeMillis()
        }
    }

    private fun isAdIntervalPassed(): Boolean {
        // True once 10000 ms have passed since the last home ad show, or when none was shown: with
        // lastAdTime 5000, a now of 14999 gives false and 15000 gives true.
        return (lastAdTime + 10000) <= System.currentTimeMillis() || lastAdTime == 0L
    }

    private fun cancelJobs() {
        retryJob?.cancel()
        failureJob?.cancel()
    }

    /**
     * Ends an attempt as failed: resets the button, cancels the timers, moves to Stopped (which
     * stops BeatService), logs the reason from pinger.pingResult and the elapsed seconds, and
     * tells the user.
     */
    private fun onConnectFailed() {
        buttonText.set("Connect")
        cancelJobs()
        onStateChanged(PreferenceStore.Stopped)
        AnalyticsReporter.connectedState = "none"
        AnalyticsReporter.connectedIp = "none"

        val bundle = Bundle().apply {
            putString("getPlace", pinger.pingResult)
            putString(
                "class",
                if (choiceInfo.get()?.isDefault() == true) choiceInfo.get()?.getDefaultCode() ?: ""
                else choiceInfo.get()?.code?.lowercase(Locale.getDefault()) ?: ""
            )
        }
        AnalyticsReporter.logNoneEvent("linkFalse", bundle)

        val failBundle = Bundle().apply {
            putString(
                "second",
                "${Math.ceil(((System.currentTimeMillis() - connectStartTime) / 1000.0)).toInt()}"
            )
        }
        AnalyticsReporter.logNoneEvent("linkFail", failBundle)
        connecting.value = false

        val appCtx = PrivateApplication.getAppContext()
            Toast.makeText(
                appCtx,
                "The connection failed due to frequent network fluctuations.",
                Toast.LENGTH_SHORT
            ).show()

    }

    private fun isWaitingForFail(): Boolean {
        // True only after retryJob has finished or been cancelled while failureJob still runs,
        // that is between 2 and 15 seconds after a tap when nothing settled the attempt earlier.
        return failureJob?.isActive == true && retryJob?.isActive != true
    }

    suspend fun pingConfigArr(
        configInfos: MutableList<ServerEntry>,
        timeOut: Int,
        callBack: () -> Unit
    ) {
        // withContext returns only after every launched child finishes, so all latencies are
        // filled in before sorting; each host is pinged concurrently on the IO dispatcher.
        withContext(Dispatchers.IO) {
            for (i in configInfos.indices) {
                launch {
                    val deferred = async { pinger.pingHost(configInfos[i].ip, timeOut) }
                    configInfos[i].latency = deferred.await()
                }
            }
        }

        if (configInfos.size > 1) {
            // Sorts by ServerEntry's own ordering, which decides which reachable server the
            // callback picks first.
            configInfos.sort()
        }

        callBack()
    }

    private fun onAdReady() {
        // Single exit for a settled attempt: a Prepared phase hands over to VpnManager.reconnect,
        // any other phase ends as failed.
        when (connectPhase) {
            ConnectPhase.Prepared -> VpnManager.reconnect()
            else -> onConnectFailed()
        }
    }

    fun setConnectPhase(value: ConnectPhase) {
        // Repeats are ignored, and once a resulted phase is stored another resulted phase cannot
        // replace it; only a value that is not resulted can change it.
        if (connectPhase == value || (connectPhase.resulted && value.resulted)) return
        connectPhase = value

        // A result arriving after the 2-second check is acted on at once, since retryJob has
        // already had its look.
        if (connectPhase.resulted && isWaitingForFail()) {
            if (insertAdState.isOk) {
                onAdReady()
            }
            if (insertAdState == AdState.Loaded) {
                tryShowResultAd()
            }
        }

        // Prepared means a profile was saved, so the chosen server is logged before the VPN is
        // started.
        if (connectPhase == ConnectPhase.Prepared) {
            val bundle = Bundle().apply {
                putString(
                    "class",
                    if (choiceInfo.get()?.isDefault() == true) choiceInfo.get()?.getDefaultCode() ?: ""
                    else choiceInfo.get()?.code?.lowercase(Locale.getDefault()) ?: ""
                )
            }
            AnalyticsReporter.logNoneEvent("linkTrueT", bundle)
        }
    }

    fun setInsertAdState(value: AdState) {
        // Once an ok state is stored, further ok states are ignored until a state that is not ok
        // is set.
        if (insertAdState == value || (insertAdState.isOk && value.isOk)) return
        insertAdState = value

        when (insertAdState) {
            // Show resolves the attempt at once: both timers are cancelled so they cannot
            // resolve it a second time.
            AdState.Show -> {
                cancelJobs()
                onAdReady()
            }

            // Loaded alone waits for the phase result, unless that result is already in and
            // retryJob has passed.
            AdState.Loaded -> {
                if (connectPhase.resulted && isWaitingForFail()) {
                    tryShowResultAd()
                }
            }

            else -> {}
        }

        // After the interstitial closes while connected, the connected ad is shown 80 ms later if
        // the screen is still resumed.
        if (insertAdState.isOk && insertAdState == AdState.Closed && connectionState == PreferenceStore.Connected) {
            viewModelScope.launch {
                delay(80)
                if (resumed) {
                    connectedAdVisible.value = true
                }
            }
        }
    }

    fun setConnectionState(value: PreferenceStore) {
        // Duplicate states return early, so the side effects below run once per change.
        if (connectionState == value) return
        connectionState = value
        globalState = value
        stateLiveData.value = value
        // Both flags are cleared first so each branch only sets what its own state needs.
        disconnecting.set(false)
        connecting.value = false

        when (connectionState) {
            PreferenceStore.Connecting -> {
                disconnecting.set(true)
                connecting.value = true
                buttonText.set("Connecting")
            }

            PreferenceStore.Connected -> {
                buttonText.set("Connected")
            }

            PreferenceStore.Stopping -> {
                disconnecting.set(true)
                buttonText.set("Disconnecting")
            }

            PreferenceStore.Stopped -> {
                buttonText.set("Connect")
                AnalyticsReporter.connectedState = "none"
                AnalyticsReporter.connectedIp = "none"

                val appCtx = PrivateApplication.getAppContext()
                val stopIntent = Intent(appCtx, BeatService::class.java)
                appCtx.stopService(stopIntent)
            }

            else -> {}
        }
    }

    /**
     * Shows the result ad when the screen is visible; otherwise the attempt is settled without it
     * by marking the ad Failed, cancelling the timers and going straight to onAdReady.
     */
    private fun tryShowResultAd() {
        if (resumed) {
            resultAdVisible.value = true
        } else {
            setInsertAdState(AdState.Failed)
            cancelJobs()
            onAdReady()
        }
    }

    fun refreshHomeAd() {
        if (!resumed) return

        if (isAdIntervalPassed()) {
            homeAdVisible.value = false
            if (AdManager.hasAd(AdLocation.Home)) {
                homeAdVisible.value = true
            }
        }
    }

    /**
     * Toggles: a tap while connected disconnects with the current placeCode; otherwise it checks
     * the network and starts a new attempt.
     */
    fun tapTryConnect() {
        if (connectionState == PreferenceStore.Connected) {
            val code = placeCode
            viewModelScope.launch { disconnectVpn(this@PrivateActivityViewModel, code, null) }
            return
        }

        val appCtx = PrivateApplication.getAppContext()
        val connectivityManager =
            appCtx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = connectivityManager.activeNetworkInfo

        if (netInfo == null || !netInfo.isAvailable) {
            Toast.makeText(
                PrivateApplication.getAppContext(),
                "No Network, Please Check your phone Network",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val bundle = Bundle().apply {
            putString("getPlace", placeCode)
            putString(
                "class",
                if (choiceInfo.get()?.isDefault() == true) choiceInfo.get()?.getDefaultCode() ?: ""
                else choiceInfo.get()?.code?.lowercase(Locale.getDefault()) ?: ""
            )
        }
        AnalyticsReporter.logNoneEvent("linkClick", bundle)

        // Timers from a previous attempt are cancelled before new ones are stored in retryJob and
        // failureJob.
        cancelJobs()
        connectStartTime = System.currentTimeMillis()

        // Phase and ad state are reset before loadAd, so the guards in both setters see a fresh
        // attempt and the listener's first callbacks take effect.
        setConnectPhase(ConnectPhase.Init)
        setInsertAdState(AdState.Init)
        connectedAdVisible.value = false
        resultAdVisible.value = false

        onStateChanged(PreferenceStore.Connecting)
        AdManager.loadAd(AdLocation.Connecting, insertAdListener)

        viewModelScope.launch {
            val info = choiceInfo.get() ?: ChoiceCityInfo()
            val pingList = arrayListOf<ServerEntry>()

            // A city choice adds its code and id as query parameters, so code de with id 7 gives
            // &marbles=de&mbp=7; a default choice sends no suffix and uses the other config URL.
            val cityTypeParam =
                if (info.isDefault()) "" else "&marbles=${info.code}&mbp=${info.cityId}"
            val isCityTyped = !info.isDefault()

            // ServerListCallback fills pingList and hands the servers to onPingResult, which
            // drives the connect phase.
            val handler = ServerListCallback(
                pinger, info, pingList
            ) { servers ->
                onPingResult(servers)
            }

            val baseUrl: String
            if (isCityTyped) {
                baseUrl =
                    "https://config.example" + PrivateApplication.getAppContext().resources.getString(
                        R.string.ssConfigWithCityIdUrl
                    )
            } else {
                baseUrl =
                    "https://config.example" + PrivateApplication.getAppContext().resources.getString(
                        R.string.ssConfigUrl
                    )
            }

            PrivateOkHttpClient.getInfo(
                RequestData().also {
                    it.baseUrl = baseUrl
                    it.suffix = cityTypeParam
                    it.extraParams = ""
                    it.shouldVerify = true
                }, SsConfigHandler(isCityTyped, handler)
            )
        }

        // At 2 seconds it acts only if the phase has already resulted; a later result is handled
        // by setConnectPhase through isWaitingForFail.
        retryJob = viewModelScope.launch {
            delay(2000)
            if (insertAdState == AdState.Loaded && connectPhase.resulted) {
                tryShowResultAd()
            } else if (insertAdState.isOk && connectPhase.resulted) {
                onAdReady()
            }
        }

        // At 15 seconds a still-loading interstitial that is available is shown; otherwise a
        // resulted phase goes to onAdReady and an unresulted one fails the attempt.
        failureJob = viewModelScope.launch {
            delay(15000)
            if (insertAdState == AdState.Loading && AdManager.hasAd(AdLocation.Connecting)) {
                tryShowResultAd()
            } else if (connectPhase.resulted) {
                onAdReady()
            } else {
                onConnectFailed()
            }
        }
    }

    /** Ends the connection for a change of server, then connects again to the new choice. */
    fun disconnect() {
        viewModelScope.launch {
            disconnectVpn(this@PrivateActivityViewModel, "", ModelActionLambda(this@PrivateActivityViewModel))
        }
    }

    private fun onPingResult(pingList: ArrayList<ServerEntry>) {
        viewModelScope.launch {
            // An empty list fails the phase with reason noList, which onConnectFailed later logs.
            if (pingList.isEmpty()) {
                pinger.pingResult = "noList"
                setConnectPhase(ConnectPhase.Failed)
            } else {
                val callback: () -> Unit = {
                    for (entry in pingList) {
                        val adBundle = Bundle()
                        // A latency of exactly 3000 is logged as -3 and the host is left out
                        // below; others round up to the next 100, so 250 is logged as 300 and 300
                        // stays 300.
                        if (entry.latency == 3000) {
                            adBundle.putString("getPlace", entry.ip + " + -3")
                        } else {
                            adBundle.putString(
                                "getPlace",
                                entry.ip + " + " + (Math.ceil((entry.latency.toDouble() / 100)) * 100).toInt()
                            )
                        }
                        AnalyticsReporter.logNoneEvent("pingServerTest", adBundle)
                    }

                    val readyList = mutableListOf<ServerEntry>()
                    for (item in pingList) {
                        if (item.latency != 3000) {
                            readyList.add(item)
                        }
                    }

                    val phase: ConnectPhase
                    if (readyList.isEmpty()) {
                        pinger.pingResult = "T"
                        phase = ConnectPhase.Failed
                    } else {
                        // readyList keeps the sorted order, so its first entry is the server used.
                        val chosen = readyList[0]
                        val config = ServerProfile()
                        DeviceState.serverHost = chosen.ip
                        DeviceState.serverIp = chosen.ip
                        DeviceState.serverCountry = chosen.cityCode
                        AnalyticsReporter.connectedState = chosen.cityCode
                        AnalyticsReporter.connectedIp = chosen.ip
                        config.remotePort = chosen.port
                        config.name = chosen.cityName
                        config.method = chosen.encryption
                        config.host = chosen.ip
                        config.password = chosen.password

                        ProfileStore.save(config)

                        // If the saved profile cannot be found again by id, a blank profile is
                        // saved and used instead; either way its id becomes profileId.
                        val stored = ProfileStore.find(config.id)
                        val targetProfile = if (stored == null) {
                            val np = ServerProfile()
                            ProfileStore.save(np)
                            np
                        } else {
                            stored
                        }

                        DataStoreHolder.store.putLong("profileId", targetProfile.id)

                        phase = ConnectPhase.Prepared
                    }
                    setConnectPhase(phase)
                }

                // The callback runs only after every ping finishes and the list is sorted.
                pingConfigArr(pingList, 2, callback)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        // Set first so refreshHomeAd below can show the home ad.
        resumed = true
        if (isAdIntervalPassed()) {
            AnalyticsReporter.logNoneEvent("homeUF", null)
        }

        // The home listener is attached only when no home ad is cached; then all three locations
        // are requested again without a listener.
        if (!AdManager.hasAd(AdLocation.Home)) {
            AdManager.loadAd(AdLocation.Home, homeAdListener)
        }

        AdManager.loadAd(AdLocation.Home, null)
        AdManager.loadAd(AdLocation.Connecting, null)
        AdManager.loadAd(AdLocation.Result, null)

        // While repeat clicks are limited, the home ad stays hidden.
        if (ClickLimiter.isRepeatClickLimited()) {
            homeAdVisible.value = false
        } else {
            refreshHomeAd()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        // Clearing resumed keeps ads hidden from later callbacks and makes tryShowResultAd settle
        // the attempt without showing.
        resumed = false
        val tmpAdShown = adShown
        adShown = false
        // Hides the home ad only if it was clicked while resumed.
        if (tmpAdShown) {
            homeAdVisible.value = false
        }
    }
}

/*
 * Main screen activity that ties the layout to PrivateActivityViewModel, binds to the proxy
 * service through ServiceConnection, and passes service state into the view model. onCreate wires
 * LiveData observers that swap state images and ad visibility, connects to the service and
 * registers as a data store listener; onDestroy undoes the last two. prepareVpn gets VPN
 * permission if needed and then calls tapTryConnect, either at once or from onActivityResult.
 * openServices returns a chosen server through onActivityResult, and picking a new one while
 * connected disconnects. onResume and onStop together decide when to log the "home" event.
 */
package com.pages.main

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceDataStore

import app.ads.interstitial.base.InterstitialAdTracker
import app.analytics.AnalyticsReporter
import app.config.MmkvStore
import app.model.ChoiceCityInfo
import app.vpn.status.VpnStateObserver

import com.airbnb.lottie.LottieAnimationView
import com.pages.base.BaseActivity
import com.evlavia.fast.R
import com.evlavia.fast.databinding.ActivityMainBinding
import com.evlavia.fast.ui.servers.ServicesActivity
import unnamed.MainObserver

import app.proxy.core.aidl.ServiceConnection
import app.proxy.core.aidl.ServiceInterface
import app.proxy.core.aidl.TrafficStats
import app.proxy.core.state.PreferenceStore
import app.proxy.core.prefs.DataStoreHolder
import app.proxy.core.prefs.PreferenceChangeListener

import java.util.Locale

class PrivateActivity : BaseActivity(), ServiceConnection.Callback, PreferenceChangeListener {
    lateinit var databinding: ActivityMainBinding
    lateinit var viewModel: PrivateActivityViewModel
    /**
     * Nullable; onDestroy calls reportSession only when it has been set.
     */
    @JvmField var homeAdTracker:InterstitialAdTracker? = null

    /**
     * The request codes let onActivityResult tell apart the VPN permission dialog, the server
     * picker and other results.
     */
    private val vpnRequestCode = 100
    private val stateSelectRequestCode = 101
    @JvmField val miscRequestCode = 102

    /**
     * Handler() takes the looper of the thread constructing the activity, and ServiceConnection is
     * given that Handler.
     */
    val connection = ServiceConnection(Handler())
    /**
     * Starts true, so the first onResume of this instance logs "home" if the reporter was already
     * started.
     */
    private var wasStopped = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        databinding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        viewModel = ViewModelProvider(this).get(PrivateActivityViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)

        databinding.activity = this
        databinding.viewModel = viewModel

        // Paired with the disconnect and listener removal in onDestroy.
        connection.connect(this, this)
        DataStoreHolder.store.listeners.add(this)

        viewModel.connectedAdVisible.observe(this, Observer {
            if (it) {
                findViewById<ImageView>(R.id.connectedAdImg).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.connectedAdImg).visibility = View.INVISIBLE
            }
        })

        viewModel.connecting.observe(this, Observer { connecting ->
            val it = if (connecting) "Connecting" else if (PrivateActivityViewModel.isConnected()) "Connected" else "Off"
            val itemManager = findViewById<ImageView>(R.id.itemManager)
            val vpnStateImg = findViewById<ImageView>(R.id.vpnStateImg)

            if (it == "Off") {
                itemManager.setImageResource(R.drawable.h8)
                vpnStateImg.setImageResource(R.drawable.h9)
            } else if (it == "Connecting") {
                itemManager.setImageResource(R.drawable.h6)
                // While connecting, the state image shows the Lottie view's current drawable.
                vpnStateImg.setImageDrawable(findViewById<LottieAnimationView>(R.id.lottieAnimationView).drawable)

            } else {
                itemManager.setImageResource(R.drawable.h5)
                vpnStateImg.setImageResource(R.drawable.h7)
            }

        })

        viewModel.homeAdVisible.observe(this, Observer {
            if (it) {
                findViewById<ImageView>(R.id.homeAdImg).visibility = View.VISIBLE

            } else {
                findViewById<ImageView>(R.id.homeAdImg).visibility = View.INVISIBLE
            }
        })
        viewModel.resultAdVisible.observe(this, Observer {
            if (it) {
                findViewById<ImageView>(R.id.resultAdImg).visibility = View.VISIBLE

            } else {
                findViewById<ImageView>(R.id.resultAdImg).visibility = View.INVISIBLE
            }
        })

        // These observers run alongside the lambdas above on the same LiveData, each MainObserver
        // tagged with its own index from 0 to 3.
        viewModel.stateLiveData.observe(this, VpnStateObserver(this))
        viewModel.connectedAdVisible.observe(this, MainObserver<Boolean>(0, this))
        viewModel.connecting.observe(this, MainObserver<Boolean>(1, this))
        viewModel.homeAdVisible.observe(this, MainObserver<Boolean>(2, this))
        viewModel.resultAdVisible.observe(this, MainObserver<Boolean>(3, this))

        // The first launch stores the flag, shows the guide animation and hides the state image;
        // later launches do the reverse.
        if (!MmkvStore.getValue("firstGuided", false)) {
            MmkvStore.putValue("firstGuided", true)
            findViewById<LottieAnimationView>(R.id.lottieGuideView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.vpnStateImg).visibility = View.INVISIBLE
        } else {
            findViewById<LottieAnimationView>(R.id.lottieGuideView).visibility = View.GONE
            findViewById<ImageView>(R.id.vpnStateImg).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        homeAdTracker?.reportSession()
        DataStoreHolder.store.listeners.remove(this)
        connection.disconnect(this)
    }

    fun prepareVpn(connectType: Int) {
        // Any connect attempt hides the guide for good on this screen.
        findViewById<LottieAnimationView>(R.id.lottieGuideView).visibility = View.GONE
        findViewById<ImageView>(R.id.vpnStateImg).visibility = View.VISIBLE
        // prepare returns null when permission is already granted, so the connect happens at once;
        // otherwise the system dialog result arrives in onActivityResult.
        val intent = VpnService.prepare(this)
        // connectType 1 gives "XL" and any other value gives "XXL"; it is stored before the
        // dialog, so it is already set when tapTryConnect runs later.
        val code = if (connectType == 1) "XL" else "XXL"
        viewModel.placeCode = code
        if (intent != null) {

            AnalyticsReporter.logNoneEvent("systemPermission", null)
            startActivityForResult(intent, vpnRequestCode)

        } else {
            viewModel.tapTryConnect()
        }
    }

    /** Opens the server list with the current choice; the pick comes back in onActivityResult. */
    fun openServices() {
        val intent = Intent(this, ServicesActivity::class.java)
        intent.putExtra("ChoiceInfo", viewModel.choiceInfo.get())
        startActivityForResult(intent, stateSelectRequestCode)
    }

    /**
     * databinding is lateinit, so calling this before onCreate throws.
     */
    fun getBinding() = databinding

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // One analytics event is logged for each outcome, then RESULT_OK connects and anything
        // else shows a toast.
        if (requestCode == vpnRequestCode) {
            if (resultCode == RESULT_OK) {
                AnalyticsReporter.logNoneEvent("systemPermission1", null)

            } else {
                AnalyticsReporter.logNoneEvent("systemPermission0", null)
            }
            if (resultCode == RESULT_OK) {
                viewModel.tapTryConnect()

            } else {
                Toast.makeText(this, "Permission denied to create a VPN service",
                    Toast.LENGTH_SHORT).show()
            }

        } else if (requestCode == stateSelectRequestCode) {

            // A null intent or a missing "ChoiceInfo" extra leaves everything unchanged.
            data?.let {
                (it.getSerializableExtra("ChoiceInfo") as ChoiceCityInfo?)?.let { choiceInfo ->

                    AnalyticsReporter.logNoneEvent("stateSelect", Bundle().apply {
                        // A default choice logs its default code, or "" when that is null; any
                        // other choice logs its code in lowercase.
                        putString("class", if (choiceInfo.isDefault()) choiceInfo.getDefaultCode() ?: "" else choiceInfo.code?.lowercase(Locale.getDefault()))
                    })

                    // Choosing a server with the same code changes nothing; only a different code
                    // updates the choice.
                    if (viewModel.choiceInfo.get()?.code != choiceInfo.code) {
                        viewModel.choiceInfo.set(choiceInfo)

                        // Mark a pending reload and stop the running connection
                        if (PrivateActivityViewModel.isConnected()) {
                            // The flag is set before disconnect is called.
                            reloadPending = true
                            viewModel.disconnect()
                        }
                    }
                }
            }
        } else if (requestCode == miscRequestCode) {

        } else {
            // Results for miscRequestCode are consumed without action and never reach super.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back goes to the home screen rather than finishing, so this activity stays in its task.
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        startActivity(homeIntent)
    }

    @JvmField var reloadPending = false

    /**
     * Traffic callbacks are ignored on this screen.
     */
    override fun onTrafficUpdated(profileId: Long, stats: TrafficStats)  {}
    /**
     * Losing the service connection always shows as Idle.
     */
    override fun onServiceDisconnected() { viewModel.onStateChanged(PreferenceStore.Idle)  }

    override fun onBinderDied() {
        // Rebinding after the binder dies restores the service callbacks.
        connection.disconnect(this)
        connection.connect(this, this)
    }

    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String)  {
        // Any key change in the data store triggers a full reconnect, whichever key changed.
        connection.disconnect(this)
        connection.connect(this@PrivateActivity, this@PrivateActivity)

    }

    override fun onStateChanged(state: PreferenceStore, profileName: String?, msg: String?)  {
        viewModel.onStateChanged(state)
    }

    override fun onTrafficPersisted(profileId: Long)  {}

    override fun onServiceConnected(service: ServiceInterface)  {
        val checkState = try {
            // An ongoing Connecting state is kept so the service's report cannot override it;
            // otherwise service.state is used as an index into PreferenceStore.values(), so 0 maps
            // to the first constant.
            if (viewModel.connectionState ==  PreferenceStore.Connecting) PreferenceStore.Connecting else PreferenceStore.values()[service.state]
        } catch (e: DeadObjectException) {
            // A service that has died while its state is read counts as Idle.
            PreferenceStore.Idle
        }
        viewModel.setConnectionState(checkState)
    }

    override fun onResume() {
        super.onResume()
        // The first resume after the reporter is started marks it started without logging; a
        // resume with no onStop before it logs nothing; a resume after onStop logs "home". For
        // example: launch gives no event, then home and back gives one "home" event.
        when {
            !AnalyticsReporter.started -> {
                AnalyticsReporter.started = true
                wasStopped = false
            }
            !wasStopped ->{}
            else -> {
                AnalyticsReporter.logNoneEvent("home", null)
                wasStopped = false
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Read by onResume to detect a return from the background.
        wasStopped = true
    }
}

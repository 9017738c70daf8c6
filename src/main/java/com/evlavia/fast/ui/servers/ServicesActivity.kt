/*
 * Lists selectable servers in an expandable list and returns the chosen one to the caller.
 * onCreate preloads the MainBack ad, reads the incoming choice and wires view-model LiveData to
 * observers. It takes the server list from ServerCache when filled, otherwise from a network
 * request, and hands it to GetServicesCallback. Leaving logs an event and shows a MainBack
 * interstitial if one is ready. finishWithChoice returns choice as RESULT_OK, either right away or
 * when the ad closes.
 */
package com.evlavia.fast.ui.servers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsReporter
import app.model.ChoiceCityInfo
import com.pages.base.BaseActivity
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import app.ads.AdManager
import ad.base.BaseAd
import com.evlavia.fast.databinding.ActivityServicesBinding
import app.config.ServicesConfigHandler
import app.ads.network.PrivateOkHttpClient
import app.ads.network.RequestData
import app.servers.GetServicesCallback
import app.servers.LoadingDialogObserver
import app.servers.ServerCache
import app.servers.ServerListCallback
import app.servers.ServiceChildClickListener
import app.servers.ServiceGroupClickListener
import app.servers.ServicesListObserver
import app.ui.services.ServiceListAdapter

class ServicesActivity : BaseActivity() {

    private lateinit var binding: ActivityServicesBinding
    private lateinit var viewModel: ServicesViewModel
    lateinit var adapter: ServiceListAdapter
    var loadingView: View? = null
    /**
     * Stays a default ChoiceCityInfo when the intent carries no ChoiceInfo.
     */
    var choice: ChoiceCityInfo = ChoiceCityInfo()
    /**
     * Starts with one default entry and is the list handed to the adapter in onCreate.
     */
    val choices = ArrayList<ChoiceCityInfo>().also { it.add(ChoiceCityInfo()) }

    override fun onBackPressed() {
        navigateBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_services)
        binding.activity = this
        viewModel = ViewModelProvider(this).get(ServicesViewModel::class.java)

        // 预加载返回首页时的广告
        AdManager.loadAd(AdManager.AdLocation.MainBack, null)
        intent.apply {
            getSerializableExtra("ChoiceInfo")?.also {
                // The extra is cast directly to ChoiceCityInfo. Without the extra, choice keeps
                // its default value.
                choice = it as ChoiceCityInfo
            }
        }

        viewModel.servers.observe(this, ServicesListObserver(this))
        viewModel.isLoading.observe(this, LoadingDialogObserver(this))
        adapter = ServiceListAdapter(choices, this)
        findViewById<ExpandableListView>(R.id.listView).setAdapter(adapter)
        findViewById<ExpandableListView>(R.id.listView).setOnChildClickListener(ServiceChildClickListener(this))
        findViewById<ExpandableListView>(R.id.listView).setOnGroupClickListener(ServiceGroupClickListener(this))
        // Set before the list is requested so LoadingDialogObserver sees the loading state for
        // both the network and the cache path.
        viewModel.isLoading.value = true
        val onServices: (ArrayList<ChoiceCityInfo>) -> Unit = GetServicesCallback(viewModel)
        // 缓存为空时从服务器拉取列表，否则直接使用缓存
        if (ServerCache.servers.isEmpty()) {
            val listener = ServerListCallback(onServices)
            val requestData = RequestData()
            // The request URL is a fixed prefix plus the servicesUrl string resource. Suffix and
            // extra params are left empty.
            requestData.baseUrl = "https://api.servers.example" + PrivateApplication.getAppContext().resources.getString(R.string.servicesUrl)
            requestData.suffix = ""
            requestData.extraParams = ""
            PrivateOkHttpClient.getInfo(requestData, ServicesConfigHandler(listener))
        } else {
            // The cached servers are copied into a new list so the callback does not receive the
            // ServerCache collection itself.
            val list = ArrayList<ChoiceCityInfo>()
            list.addAll(ServerCache.servers)
            onServices(list)
        }
        AnalyticsReporter.logNoneEvent("stateList", null)
    }

    fun navigateBack() {

        AnalyticsReporter.logNoneEvent("homeReturn", Bundle().also {
            it.putString("getPlace", "stateList")
        })
        // With no MainBack ad available, the activity finishes immediately without an
        // interstitial.
        val pollAd=AdManager.pollAd(AdManager.AdLocation.MainBack)
        if (pollAd != null) {
            if(pollAd is BaseAd){
                pollAd.logKeyedEvent1("adInsertShow", Bundle().also {
                    it.putString("getPlace", "homeReturn")
                })
            }
            //广告关闭后再调用finishWithChoice
            pollAd.show(this@ServicesActivity, -1, InsertAdCallback(pollAd, this))

        } else
            finishWithChoice()
    }

    fun finishWithChoice() {
        val intent = Intent()
        // choice is returned even if the user never changed it, including the default value.
        intent.putExtra("ChoiceInfo", choice)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    /**
     * For example, with three groups where only index 1 has choice.code, group 1 is selected and,
     * when isInit is true, expanded. Groups 0 and 2 are unselected and their choiceChildId is
     * reset to -1.
     */
    fun refreshSelection(isInit: Boolean) {
        adapter.services.forEachIndexed { index, it ->
            it.selected = (choice.code == it.code)
            if (!it.selected)
                it.choiceChildId = -1 // 只有group选中的情况下，才有机会是child选中
            if (isInit && it.selected) {
                findViewById<ExpandableListView>(R.id.listView).expandGroup(index)
            }
        }
        // Redraws the list so the changed selected and choiceChildId values appear.
        adapter.notifyDataSetChanged()
    }


}

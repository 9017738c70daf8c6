/*
 * Holds the state the services screen observes: isLoading starts false, servers starts with one
 * default ChoiceCityInfo, and repository refers to ServerCache.
 */
package com.evlavia.fast.ui.servers

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.ChoiceCityInfo
import app.servers.ServerCache

class ServicesViewModel : ViewModel(), LifecycleObserver {
    val repository = ServerCache
    val isLoading = MutableLiveData<Boolean>(false)
    val servers = MutableLiveData<ArrayList<ChoiceCityInfo>>(ArrayList<ChoiceCityInfo>().also { it.add(ChoiceCityInfo()) })
}

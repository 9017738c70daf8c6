/*
 * Tries a location's ad configs in order, starting at the given index, until one loads. A config
 * with an unknown type, a failed load or a timeout moves on to the next index, each time in a new
 * coroutine on the main thread. A successful load goes into the location's AdCache list, and the
 * callback fires only if the load beats the timeout. AdManager's loading flag marks a chain as
 * running: only a call at index 0 checks it, and the chain clears it on success or when it runs
 * out of configs.
 */
package app.ads.loader

import app.ads.AdManager
import app.ads.AdManager.AdLocation
import app.ads.admob.AdMobNativeAd
import app.ads.callback.AdCallback
import app.ads.callback.AdListener2
import app.ads.facebook.FacebookNativeAd
import app.ads.interstitial.admob.AdMobInterstitial
import app.ads.interstitial.facebook.FacebookInterstitial
import app.ads.model.AdInfo
import ad.base.AdSource
import ad.base.BaseAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AdLoader2 {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    fun loadAd(
        location: AdLocation,
        index: Int,
        configs: ArrayList<AdInfo>,
        iAdCallBack: AdCallback?
    ) {
        //基本判断
        if (index < 0) {
            // A negative index reports the error but leaves the loading flag as it was.
            iAdCallBack?.onError(location.name + " index: " + index + " config:Size " + configs.size)
            return // 错误返回
        }
        // Every config has been tried, for example index 3 with three configs, so the flag is
        // cleared to let later requests start.
        if (index >= configs.size) {
            AdManager.setAdLoading(location, false)
            iAdCallBack?.onError(location.name + " index: " + index + " config:Size " + configs.size)
            return // 所有广告都不可用
        }

        // 判断广告是否可以使用
        if (index == 0) {
            // Later indices continue a chain that already set the flag, so they skip this check.
            var isLoading = AdManager.adLoading[location]
            if (isLoading == null) {
                AdManager.adLoading[location] = false
                isLoading = false
            }
            if (isLoading) {
                iAdCallBack?.onAdDisabled()
                return // 当前广告不可用
            }
        }
        AdManager.setAdLoading(location, true) // 开始加载，所以位置拒绝新的请求
        // Each call starts the next attempt as a separate coroutine rather than calling loadAd
        // directly.
        val toNextAd: () -> Job = {
            scope.launch(Dispatchers.Main) {
                loadAd(location, index + 1, configs, iAdCallBack)// 这里会继续加载下一个
            }
        }
        val config = configs[index]

        val ad: BaseAd? = when (config.type) {
            "admob" -> when (config.adType) {
                "interstitialAd" -> AdMobInterstitial(location)
                "insideNativeAd" -> AdMobNativeAd(location)
                else -> null
            }
            "fb" -> when (config.adType) {
                "interstitialAd" -> FacebookInterstitial(location)
                "insideNativeAd" -> FacebookNativeAd(location)
                else -> null
            }
            else -> null
        }

        // A type or adType pair that no branch handles skips straight to the next config.
        if (ad == null) {
            toNextAd()
            return
        }

        // 超时
        val timeoutJob = scope.launch {
            // 超时了，加载下一个
            delay(config.timeOut * 1000L)
            toNextAd()
        }

        scope.launch {
            ad.load(object : AdListener2{
                override fun onAdLoaded() {
                    // The ad is stored only if the location already has a list. It is stored even
                    // when the load arrives after the timeout, but in that case the callback and
                    // the flag reset are skipped.
                    AdCache.adCache[location]?.add(ad)
                    // 按优先级进行排序
                    AdCache.adCache[location]?.apply { if(size > 1) sortWith(AdPriorityComparator<AdSource>()) }
                    // If the job is still active, neither the timeout nor an earlier result has
                    // ended this attempt.
                    if (timeoutJob.isActive) {
                        timeoutJob.cancel()
                        iAdCallBack?.onAdLoaded()
                        AdManager.setAdLoading(location, false)
                    }
                }

                override fun onAdFailed(msg: String) {
                    // A failure after the timeout is ignored, because the chain has already moved
                    // on.
                    if (timeoutJob.isActive) {
                        timeoutJob.cancel()
                        toNextAd()
                    }
                }
            }, config)
        }
    }
}

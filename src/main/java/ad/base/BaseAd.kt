package ad.base

import android.content.Context
import android.os.Bundle
import app.analytics.AnalyticsReporter
import app.ads.admob.AdMobNativeAd
import app.ads.facebook.FacebookNativeAd
import app.ads.interstitial.admob.AdMobInterstitial
import app.ads.interstitial.facebook.FacebookInterstitial
import app.ads.callback.AdCallback
import app.ads.model.AdInfo
import kotlin.time.Duration.Companion.seconds

/**
 * 广告的基础类，定义了广告加载、展示的通用接口和基本属性。
 */
open class BaseAd : AdSource {
    /** 用于统计上报。 */
    var channel:String = ""

    /** 用于统计上报。 */
    var source:String = ""

    /** 广告的配置信息，包含 Ad ID、优先级、格式等。 */
    var config: AdInfo?=null

    /** 广告加载成功的时间戳，用于判断广告是否新鲜。 */
    var loadTime:Long = 0

    /**
     * 判断广告是否新鲜（有效期为 50 分钟）。
     * @return 如果广告在有效期内则返回 true。
     */
    override fun isFresh(): Boolean {
        // Fresh for 3000 s (3,000,000 ms) after loading. While loadTime is still 0 that sum lies
        // far in the past, so an ad that never loaded is never fresh.
        return loadTime + 3000.seconds.inWholeMilliseconds >= System.currentTimeMillis()
    }

    /**
     * 获取广告的优先级。
     * @return 广告的优先级数值。
     */
    override fun getLevel(): Int {
        // Falls back to 1 when no config has been supplied yet.
        return config?.priority ?: 1
    }

    /**
     * 加载广告。
     * @param iAdCallBack 广告加载事件的回调接口。
     * @param adConfig 广告的配置信息。
     */
    override fun load(iAdCallBack: AdCallback, adConfig: AdInfo) {
        config = adConfig
        // load and show both pass their callback through attachCallback, so whichever callback was
        // given last is the one a subclass binds.
        attachCallback(iAdCallBack)
    }

    /**
     * 展示广告。
     * @param ctx 上下文环境。
     * @param type 类型参数（此处未使用）。
     * @param l 广告展示事件的回调接口。
     */
    override fun show(ctx: Context,type: Int, l: AdCallback) {
        attachCallback(l)
    }

    /**
     * 附加广告事件回调，供子类实现具体的回调绑定。
     * @param iAdCallBack 广告事件的回调接口。
     */
    open fun attachCallback(iAdCallBack: AdCallback) {

    }

    /**
     * 记录广告事件，并根据广告类型在事件名后添加 2G 或 2F 后缀。
     * @param key 事件名称。
     * @param bundle 额外的参数。
     */
    fun logKeyedEvent2(key: String, bundle: Bundle?) {
        // Example: key "show" on an AdMobInterstitial logs "show2G". On a type that is neither
        // AdMob nor Facebook, the key is logged unchanged.
        val eventKey = when (this) {
            is AdMobInterstitial, is AdMobNativeAd -> "${key}2G"
            is FacebookInterstitial, is FacebookNativeAd -> "${key}2F"
            else -> key
        }
        // channel and source stay blank until a subclass sets them, as TrackedAd.load does.
        AnalyticsReporter.logConnectedEvent(channel,source,eventKey, bundle)
    }

    /**
     * 记录广告事件，并根据广告类型在事件名后添加 1G 或 1F 后缀。
     * @param key 事件名称。
     * @param bundle 额外的参数。
     */
    fun logKeyedEvent1(key: String, bundle: Bundle?) {
        val eventKey = when (this) {
            is AdMobInterstitial, is AdMobNativeAd -> "${key}1G"
            is FacebookInterstitial, is FacebookNativeAd -> "${key}1F"
            else -> key
        }
        AnalyticsReporter.logConnectedEvent(channel,source,eventKey, bundle)
    }

    /**
     * 记录常规广告事件，并根据广告类型在事件名后添加 G 或 F 后缀。
     * @param key 事件名称。
     * @param bundle 额外的参数。
     */
    fun logKeyedEvent(key: String, bundle: Bundle?) {
        val eventKey = when (this) {
            is AdMobInterstitial, is AdMobNativeAd -> "${key}G"
            is FacebookInterstitial, is FacebookNativeAd -> "${key}F"
            else -> key
        }
        AnalyticsReporter.logConnectedEvent(channel,source,eventKey, bundle)
    }
}

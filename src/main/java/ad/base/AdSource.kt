/*
 * Declares an ad that loads with a config, shows in a Context, and reports freshness and priority.
 */
package ad.base

import android.content.Context
import app.ads.callback.AdCallback
import app.ads.model.AdInfo

interface AdSource{
    fun isFresh():Boolean
    fun getLevel():Int
    fun load(iAdCallBack: AdCallback, adConfig: AdInfo)
    fun show(ctx:Context,type:Int,l: AdCallback)
}

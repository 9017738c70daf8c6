/*
 * Keeps a list of loaded ad sources for each location; clearLocation drops every entry whose
 * isFresh() is false.
 */
package app.ads.loader

import ad.base.AdSource
import app.ads.AdManager.AdLocation
import java.util.LinkedHashMap
import java.util.Vector

object AdCache {
    var adCache: MutableMap<AdLocation, Vector<AdSource>> = LinkedHashMap()
    fun clearLocation(location: AdLocation) {
        val newList = Vector<AdSource>()
        adCache[location]?.forEach {
            if (it.isFresh()) {
                newList.add(it)
            }
        }
        // A location with no list ends up with an empty one stored, so later adds in AdLoader2
        // reach it.
        adCache[location] = newList
    }
}

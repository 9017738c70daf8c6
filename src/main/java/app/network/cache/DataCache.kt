/*
 * Holds one shared DataCache, which RequestData.buildUrl creates under the companion's lock.
 */
package app.network.cache

class DataCache {

        companion object Cache {

            var instance: DataCache? = null

        }

}

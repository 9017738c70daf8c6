/*
 * Holds the server list for the whole process; ServerListCallback reads it.
 */
package app.servers

import app.model.ChoiceCityInfo

object ServerCache {
    var servers = ArrayList<ChoiceCityInfo>()
}

package app.servers

import app.model.Service2

object ServerCache {
    /**
     * Process-wide mutable list; ServerListCallback hands out copies, not this instance.
     */
    var servers = ArrayList<Service2>()
}

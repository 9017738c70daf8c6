/*
 * Holds the connection details for one server and sorts entries by ascending latency, which
 * defaults to 3000.
 */
package app.model

class ServerEntry(
    val ip : String,

    val encryption : String,

    val password : String,

    val port : Int,

    val cityName : String,

    val cityCode : String,

    var latency : Int = 3000
) : Comparable<ServerEntry> {

    override fun compareTo(other: ServerEntry) =
        latency - other.latency
}

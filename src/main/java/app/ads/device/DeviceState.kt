package app.ads.device

/**
 * Process-wide values used by the reports: the connected server's and the device's own.
 */
object DeviceState {
    /** The connected server's host, where BeatService posts. */
    var serverHost = ""
    var serverIp = ""

    var serverCountry = ""

    /**
     * -1 and "-1" mean not yet reported. The reporter then reads persisted values instead.
     */
    var limitAdTracking = -1
    var advertisingId = "-1"
    /** The device's country code from the IP lookup. */
    var countryCode = ""
}

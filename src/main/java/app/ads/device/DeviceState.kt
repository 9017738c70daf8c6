package app.ads.device

/**
 * Process-wide device values used by the reports.
 */
object DeviceState {
    /** session token */
    var sessionToken = ""
    var deviceId = ""

    var country = ""

    /**
     * -1 and "-1" mean not yet reported. The reporter then reads persisted values instead.
     */
    var limitAdTracking = -1
    var advertisingId = "-1"
    var userAgent = ""
}

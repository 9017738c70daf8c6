package app.core.platform

/** Stand-in for the VPN core's check of the device's network features; the device is not rebuilt. */
object PlatformCheck {
    private var ready = false

    fun isReady() = ready

    suspend fun init() {
        ready = true
    }
}

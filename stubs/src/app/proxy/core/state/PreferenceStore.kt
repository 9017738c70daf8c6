package app.proxy.core.state

/**
 * Stand-in for the VPN core: the states of the tunnel, in the order of the numbers its service
 * reports.
 */
enum class PreferenceStore {
    Idle,
    Connecting,
    Connected,
    Stopping,
    Stopped,
}

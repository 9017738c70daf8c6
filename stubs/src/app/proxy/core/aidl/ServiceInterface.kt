package app.proxy.core.aidl

/** Stand-in for the VPN core: the bound VPN service, as the app reads it. */
interface ServiceInterface {
    /** The tunnel's state, numbered as [app.proxy.core.state.PreferenceStore]. */
    val state: Int
}

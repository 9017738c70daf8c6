package app.core.util

/** Stand-in for the VPN core's work once the user unlocks the device; the stand-in tunnel keeps nothing to move. */
object UserUnlockHandler {
    fun onUserUnlocked() {}
}

package app.core.device

import android.os.Build

/** Stand-in for the VPN core: what the start asks of the device. */
object DeviceState {
    fun isUserUnlockSupported() = Build.VERSION.SDK_INT >= 24

    /** The stand-in keeps no settings of an older version to move. */
    fun needsMigration() = false
}

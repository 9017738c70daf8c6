package app.core.util

import android.util.Log

/** Stand-in for the VPN core's error log. */
object ErrorLogger {
    fun log(t: Throwable) {
        Log.w("AppCore", t)
    }
}

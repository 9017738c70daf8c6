/*
 * Runs the system ping command and turns its summary line into an average round-trip time in
 * milliseconds. It returns 3000 when no whole number can be read.
 */
package app.vpn.status

import android.text.TextUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.coroutines.resume

class Pinger {
    var pingResult = ""

    suspend fun pingHost(host: String, timeout: Int): Int = suspendCancellableCoroutine { continuation ->
        var pingTime = ""
        val p =
            Runtime.getRuntime().exec("ping -c 4 -w $timeout $host")
        val input = p.inputStream
        val read = BufferedReader(InputStreamReader(input))

        // Reads the whole output; the last "avg" line wins
        try {
            var lineStr = read.readLine()
            while (lineStr != null) {
                if (lineStr.contains("avg")) {
                    // For "rtt min/avg/max/mdev = 10.123/20.456/30.789/1.2 ms" the first slash
                    // from index 20 is at 29, so the substring runs from 30 to the next dot and
                    // yields "20".
                    val a = lineStr.indexOf("/", 20) + 1 //开头
                    val b = lineStr.indexOf(".", a)
                    pingTime = lineStr.substring(a, b)
                }
                lineStr = read.readLine()
            }
        } finally {
            // The reader and the process's streams are released even when a read throws.
            read.close()
            p.destroy()
        }
        if (pingTime.isNotEmpty() && TextUtils.isDigitsOnly(pingTime)) {
            continuation.resume(Integer.parseInt(pingTime))
        } else {
            // Callers compare against 3000 to treat the ping as failed.
            continuation.resume(3000)
        }
    }

}

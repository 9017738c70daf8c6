package standin

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Host part: what Android's system does for the app's screens and services, done for Robolectric.
 * It opens each activity the app starts on top of the one before, takes down each one that
 * finishes and hands its result back, runs and stops the services the app starts and stops, and
 * sends the app to the background and back, running every lifecycle as the system would. It taps
 * nothing.
 */
object Host {
    private enum class State { RESUMED, PAUSED, STOPPED }

    private class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val opener: Activity?) {
        var state = State.RESUMED
        val activity: Activity get() = controller.get()
    }

    private val screens = ArrayList<Screen>()

    /** The simple names of the screens opened, in order, and the intents that opened them. */
    val opened = ArrayList<String>()
    val intents = ArrayList<Intent>()

    val top: Activity? get() = screens.lastOrNull()?.activity

    private val services = HashMap<String, ServiceController<out Service>>()

    /** Opens the launcher activity of the manifest, as a tap on the app's icon does, or [intent]. */
    fun launch(intent: Intent? = null): Activity {
        screens.clear()
        opened.clear()
        intents.clear()
        services.clear()
        val app = RuntimeEnvironment.getApplication()
        open(intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return top!!
    }

    /** Opens a screen on top; the one below stops, unless the new one lets it be seen. */
    fun open(intent: Intent) {
        val below = screens.lastOrNull()
        below?.let { pause(it) }
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val screen = Screen(Robolectric.buildActivity(type, intent).setup(), intent, below?.activity)
        val seeThrough = screen.activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false)
        if (below != null && !seeThrough) stop(below)
        screens += screen
        opened += type.simpleName
        intents += intent
    }

    /** Runs the app for [ms] of its time, letting its threads work, and settles its screens. */
    fun run(ms: Long) {
        var left = ms
        do {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            settle()
            left -= 100
        } while (left > 0)
    }

    /**
     * Opens what the app started, runs and stops its services, and takes down what finished,
     * until nothing is left to do.
     */
    fun settle() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                if (next.component == null) background() else open(next)
                continue
            }
            val service = shadowOf(app).nextStartedService
            if (service != null) {
                val type = Class.forName(service.component!!.className).asSubclass(Service::class.java)
                services.getOrPut(type.name) { Robolectric.buildService(type, service).create() }.startCommand(0, 1)
                continue
            }
            val stopped = shadowOf(app).nextStoppedService
            if (stopped != null) {
                services.remove(stopped.component!!.className)?.destroy()
                continue
            }
            close(screens.lastOrNull { it.activity.isFinishing } ?: return)
        }
    }

    /** The app leaves the screen, as with the home button. */
    fun background() {
        screens.asReversed().forEach { pause(it); stop(it) }
    }

    /** The user comes back to the app's last screen. */
    fun foreground() {
        settle()
        screens.lastOrNull()?.let { resume(it) }
        settle()
    }

    private fun pause(screen: Screen) {
        if (screen.state != State.RESUMED) return
        screen.controller.pause()
        screen.state = State.PAUSED
    }

    private fun stop(screen: Screen) {
        if (screen.state != State.PAUSED) return
        screen.controller.stop()
        screen.state = State.STOPPED
    }

    private fun resume(screen: Screen) {
        if (screen.state == State.STOPPED) screen.controller.restart()
        if (screen.state != State.RESUMED) screen.controller.resume()
        screen.state = State.RESUMED
    }

    private fun close(screen: Screen) {
        val shown = screen === screens.last() && screen.state != State.STOPPED
        pause(screen)
        screens.remove(screen)
        screen.opener?.let { shadowOf(it).receiveResult(screen.intent, shadowOf(screen.activity).resultCode, shadowOf(screen.activity).resultIntent) }
        if (shown) foreground()
        stop(screen)
        screen.controller.destroy()
    }
}

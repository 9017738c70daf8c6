package standin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Host part: starts the app in its host, Robolectric, as a user starts it from the launcher, with
 * the backend stand-in on loopback. It runs the app for 20 s of its time, opening each screen the
 * app starts (see [Host]), then prints the screens that opened, the visible texts of the last one
 * and the requests the backend received, and saves that screen as target/app-start.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppStart {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Backend.start()
        }
    }

    @Test
    fun start() {
        Host.launch()
        Host.run(20_000)
        val screen = Host.top!!
        println("Screens opened: " + Host.opened.joinToString(" -> "))
        println("Last screen: " + screen.javaClass.simpleName)
        texts(screen.window.decorView).forEach { println("  text: $it") }
        println("Backend received: " + Backend.received.joinToString { it.path })
        runCatching {
            val root = screen.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.onSuccess { println("Saved target/app-start.png") }.onFailure { println("No picture: $it") }
        Backend.stop()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

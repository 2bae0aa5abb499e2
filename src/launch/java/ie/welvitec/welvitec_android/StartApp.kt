/*
 * Runs MainActivity under Robolectric against a BackendStandIn bound to the port from the app's
 * own backend_base_url, so the app's requests reach it unchanged. The single test polls the main
 * looper until the container holds a MapFragment. It then walks the decor view tree with
 * printTexts and renders the same tree into a PNG. The backend is stopped in the finally block
 * whether or not any step fails.
 */
package ie.welvitec.welvitec_android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ie.welvitec.backend.BackendStandIn
import ie.welvitec.welvitec_android.fragment.MapFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Path

/**
 * The app's start here, where Robolectric is the Android host: starts the backend stand-in,
 * launches MainActivity, waits for the map screen and prints what the screen shows; writes
 * target/screenshots/start.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "robolectric")
        // Uri.port is -1 when the URL has no explicit port, so the setting has to carry one for
        // the backend to listen where the app connects.
        val port = Uri.parse(application.getString(R.string.backend_base_url)).port
        val backend = BackendStandIn(port, Path.of("stubs/backend/backend-data.json"))
        backend.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Up to 500 rounds of 10 ms, about 5 s. The config reply arrives from another thread
            // and is posted to the main looper, which only runs when idled. Without a MapFragment
            // the loop just ends and the test goes on.
            for (i in 0 until 500) {
                shadowOf(getMainLooper()).idle()
                if (activity.supportFragmentManager.findFragmentById(R.id.container) is MapFragment) break
                Thread.sleep(10)
            }
            Thread.sleep(500)
            shadowOf(getMainLooper()).idle()
            val root = activity.window.decorView
            println("Screen: " + activity.supportFragmentManager.findFragmentById(R.id.container)?.javaClass?.simpleName)
            printTexts(root)
            // The qualifiers give 360x640 dp at xhdpi, 2 px per dp, so 720x1280 pixels.
            // createBitmap throws on a zero width or height, so this needs the decor view already
            // laid out.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/start.png")
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $file")
        } finally {
            backend.stop()
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            println("  ${view.javaClass.simpleName} ${view.resources.getResourceEntryName(view.id.takeIf { it != View.NO_ID } ?: android.R.id.text1)}: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

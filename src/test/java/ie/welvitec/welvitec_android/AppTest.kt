package ie.welvitec.welvitec_android

import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.Settings
import com.google.gson.JsonObject
import ie.welvitec.backend.BackendStandIn
import ie.welvitec.welvitec_android.model.AppSettings
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Path

/**
 * Runs each test with the backend stand-in on the port of the app's backend setting, and a fresh
 * AppSettings (a singleton that would outlive the test's Application).
 */
abstract class AppTest {
    lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        AppSettings::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val application = RuntimeEnvironment.getApplication()
        // Robolectric has no android id; the stand-in's data keeps this device's saved addresses
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "robolectric")
        val port = Uri.parse(application.getString(R.string.backend_base_url)).port
        backend = BackendStandIn(port, Path.of("stubs/backend/backend-data.json"))
        backend.start()
    }

    @After
    fun stopBackend() {
        backend.stop()
        stopKoin()
    }

    fun config(): JsonObject = backend.data.getAsJsonObject("whiteLabels").getAsJsonObject("17747").getAsJsonObject("Config")

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met in time")
    }
}

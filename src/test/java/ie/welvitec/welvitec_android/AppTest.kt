package ie.welvitec.welvitec_android

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import ie.welvitec.backend.BackendStandIn
import ie.welvitec.welvitec_android.fragment.MapFragment
import ie.welvitec.welvitec_android.model.AppSettings
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Path

/**
 * Runs each test with the backend stand-in on the port of the app's backend setting, and new
 * AppSettings (a singleton that would outlive the test's Application). Drives the app as a user:
 * MainActivity, location fixes through the framework, the map through its stand-in.
 */
abstract class AppTest {
    lateinit var backend: BackendStandIn
    lateinit var controller: ActivityController<MainActivity>
    lateinit var activity: MainActivity
    lateinit var map: GoogleMap
    val application = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // Robolectric has no android id; the stand-in's data keeps this device's saved addresses
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "robolectric")
        backend = BackendStandIn(Uri.parse(application.getString(R.string.backend_base_url)).port, Path.of("stubs/backend/backend-data.json"))
        backend.start()
    }

    @After
    fun stopBackend() {
        backend.stop()
        stopKoin()
        // the next test's Application starts with new settings
        AppSettings::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    fun config(): JsonObject = backend.data.getAsJsonObject("whiteLabels").getAsJsonObject("17747").getAsJsonObject("Config")

    /** Launches the app and waits for the map screen, its map and the name of its centre. */
    fun launch(grantLocation: Boolean = true) {
        if (grantLocation) shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        waitUntil { screen() is MapFragment }
        (screen()!!.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitUntil { this::map.isInitialized }
        waitUntil { text(R.id.addressTextView).isNotEmpty() } // the first centre is named
    }

    fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun fix(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    /** A fix away from the saved addresses loads them; then the marker of one is tapped. */
    fun tapSavedAddress(id: String) {
        fix(53.3431, -6.2801)
        waitUntil { map.markers.size == 2 }
        map.clickMarker(map.markers.first { it.snippet == id })
        shadowOf(getMainLooper()).idle()
    }

    /** Moves the map as a finger would; the centre is named once the camera settles. */
    fun moveMap(latitude: Double, longitude: Double) {
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
        shadowOf(getMainLooper()).idle()
    }

    fun touchMap(action: Int) {
        view<View>(R.id.mapTouchWrapper).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
    }

    fun click(id: Int) {
        view<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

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

package ie.welvitec.welvitec_android

import android.widget.Button
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import ie.welvitec.welvitec_android.fragment.MapFragment
import ie.welvitec.welvitec_android.model.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun startsOnTheMapScreenWithTheBackendsConfig() {
        config().addProperty("DineInEnabled", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is MapFragment }
        val mapFragment = activity.supportFragmentManager.findFragmentById(R.id.container) as MapFragment
        var map: GoogleMap? = null
        (mapFragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitUntil { map != null }

        // the map screen moved the ready map to the last known location (Dublin before any fix)
        waitUntil { map!!.cameraPosition.target == AppSettings.getInstance().lastLocation }
        assertEquals("Collect & dine in", activity.findViewById<Button>(R.id.pickupHereButton).text.toString())
    }
}

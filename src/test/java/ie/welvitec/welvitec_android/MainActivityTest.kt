package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.model.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun startsOnTheMapScreenWithTheBackendsConfig() {
        config().addProperty("DineInEnabled", true)
        launch()

        // the ready map was moved to the last known location (Dublin before any fix)
        waitUntil { map.cameraPosition.target == AppSettings.getInstance().lastLocation }
        assertEquals("Collect & dine in", text(R.id.pickupHereButton))
    }
}

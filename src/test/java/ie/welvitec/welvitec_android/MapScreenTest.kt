/*
 * Robolectric tests of the map screen itself. They cover following location fixes, the my-position
 * button, naming the map centre and saying whether it can take deliveries. They also cover how a
 * tapped saved-address marker becomes the current address in AppSettings and later stops being it.
 * Tests feed fixes with fix, move the camera with moveMap, and send touch actions through the
 * wrapper with touchMap in the order a finger would. The backend answers on other threads, so
 * checks wait with waitUntil.
 */
package ie.welvitec.welvitec_android

import android.view.MotionEvent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageButton
import com.google.android.gms.maps.model.LatLng
import ie.welvitec.welvitec_android.model.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import android.os.Bundle
import com.google.android.gms.maps.SupportMapFragment
import ie.welvitec.welvitec_android.fragment.MapFragment
import ie.welvitec.welvitec_android.fragment.menu.menu.MenuFragment
import ie.welvitec.welvitec_android.fragment.restaurans.RestaurantsFragment
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapScreenTest : AppTest() {

    @Test
    fun followsTheFixAndZoomsInOnMyPosition() {
        launch()
        // Before any fix the button is disabled; the fix enables it and sets its drawable.
        assertFalse(view<View>(R.id.myPosition).isEnabled)
        fix(53.3431, -6.2801)
        waitUntil { map.cameraPosition.target == LatLng(53.3431, -6.2801) && map.markers.size == 2 }
        assertTrue(view<View>(R.id.myPosition).isEnabled)
        assertEquals(R.drawable.selector_my_position, shadowOf(view<ImageButton>(R.id.myPosition).drawable).createdFromResId)

        // Tapping a marker makes address 101 current. Pressing my position then recentres on the
        // fix at zoom 18 and clears the current address.
        map.clickMarker(map.markers[0])
        shadowOf(getMainLooper()).idle()
        assertEquals(101, AppSettings.getInstance().currentAddress.deliveryLocationId)
        click(R.id.myPosition)
        assertEquals(LatLng(53.3431, -6.2801), map.cameraPosition.target)
        assertEquals(18f, map.cameraPosition.zoom)
        assertNull(AppSettings.getInstance().currentAddress)
    }

    @Test
    fun withoutThePermissionMyPositionStaysOff() {
        launch(grantLocation = false)
        // Without the permission, a fix leaves my position disabled, even after the map is moved
        // and the centre is named.
        fix(53.3431, -6.2801)
        moveMap(53.3441, -6.2652)
        waitUntil { text(R.id.addressTextView) == "12 Dame Street" }
        assertFalse(view<View>(R.id.myPosition).isEnabled)
    }

    @Test
    fun namesTheCentreAndTellsWhetherItCanDeliver() {
        launch()
        moveMap(53.3442, -6.2650)
        waitUntil { text(R.id.addressTextView) == "12 Dame Street" }
        assertEquals("Deliver here", text(R.id.deliverHereButton))
        // This point is named but outside the zone, so the button changes to "Cannot deliver".
        moveMap(53.4598, -6.2183)
        waitUntil { text(R.id.addressTextView) == "3 Main Street" }
        assertEquals("Cannot deliver", text(R.id.deliverHereButton))
    }

    @Test
    fun aPlaceWithoutStreetIsUnknownAndTheCameraGoesBack() {
        launch()
        moveMap(53.3382, -6.2592)
        // The answer for the first point, which has no street, comes after the camera has moved
        // on. The camera is expected back at that first point, with the label "Unknown place".
        touchMap(MotionEvent.ACTION_DOWN) // the finger is down before the answer arrives
        moveMap(53.3441, -6.2652)
        waitUntil { map.cameraPosition.target == LatLng(53.3382, -6.2592) }
        assertEquals("Unknown place", text(R.id.addressTextView))
    }

    @Test
    fun aTappedMarkerBecomesTheCurrentAddressUntilTheMapIsDraggedAway() {
        launch()
        tapSavedAddress("102")
        assertEquals("45 Baggot Street Lower", text(R.id.addressTextView))
        assertEquals(View.VISIBLE, view<View>(R.id.imgIsSavedDelivery).visibility)
        assertEquals(102, AppSettings.getInstance().currentAddress.deliveryLocationId)
        assertEquals(listOf("101"), map.markers.map { it.snippet }) // the current one has no marker

        // The current address is dropped only on a move action after a long enough drag. It then
        // gets its marker back, so both markers show again.
        touchMap(MotionEvent.ACTION_DOWN)
        moveMap(53.3375, -6.2476) // about 100 m: far enough at this zoom
        touchMap(MotionEvent.ACTION_MOVE)
        assertNull(AppSettings.getInstance().currentAddress)
        assertEquals(View.INVISIBLE, view<View>(R.id.imgIsSavedDelivery).visibility)
        assertEquals(2, map.markers.size)
    }

    @Test
    fun aSmallDragKeepsTheSavedAddress() {
        launch()
        tapSavedAddress("102")
        touchMap(MotionEvent.ACTION_DOWN)
        // This target lies about 0.0009 degrees of latitude short of the previous test's drag, and
        // here the address must stay current through the up action.
        moveMap(53.33661, -6.2476)
        touchMap(MotionEvent.ACTION_MOVE)
        touchMap(MotionEvent.ACTION_UP)
        assertEquals(102, AppSettings.getInstance().currentAddress.deliveryLocationId)
    }

    @Test
    fun theAddressFlaggedNearMyPositionOpensItsRestaurants() {
        launch()
        // A fix close to a saved address flagged for auto-selection. Pressing my position makes
        // that address current and goes on to its restaurants.
        fix(53.3444, -6.2655)
        waitUntil { map.markers.size == 2 }
        click(R.id.myPosition)

        waitUntil { screen() is RestaurantsFragment && text(R.id.screenText).isNotEmpty() }
        assertEquals(101, AppSettings.getInstance().currentAddress.deliveryLocationId)
        assertEquals("Liffey Pizza\nPhibsborough Grill\nDocklands Burger Co", text(R.id.screenText))
    }

    @Test
    fun theFlaggedAddressOpensTheMenuWhenTheConfigSaysSo() {
        config().addProperty("DisplayDeliveryRestaurantListScreen", false)
        launch()
        fix(53.3444, -6.2655)
        waitUntil { map.markers.size == 2 }
        click(R.id.myPosition)
        waitUntil { screen() is MenuFragment && text(R.id.screenText).isNotEmpty() }
        assertEquals("Liffey Pizza\nPhibsborough Grill\nDocklands Burger Co", text(R.id.screenText))
    }

    @Test
    fun theCurrentAddressSurvivesARecreate() {
        launch()
        tapSavedAddress("102")
        // recreate rebuilds the activity. The shown address and the saved mark must come back
        // without another tap.
        activity = controller.recreate().get()
        waitUntil { text(R.id.addressTextView) == "45 Baggot Street Lower" }
        assertEquals(View.VISIBLE, view<View>(R.id.imgIsSavedDelivery).visibility)
    }

    @Test
    fun addressesHandedAsArgumentAreShownAndTheFlaggedOneIsCurrent() {
        launch()
        // Address 7 is flagged AutoSelectThisLocation true, so it becomes current and is named. 6
        // and the explicitly unflagged 8 keep their markers.
        val list = """[{"DeliveryLocationId":6,"Coordinates":{"Latitude":53.36,"Longitude":-6.27},"Street":"0 Test Road"},
            {"DeliveryLocationId":7,"Coordinates":{"Latitude":53.35,"Longitude":-6.26},"Street":"1 Test Road","AutoSelectThisLocation":true},
            {"DeliveryLocationId":8,"Coordinates":{"Latitude":53.34,"Longitude":-6.25},"Street":"2 Test Road","AutoSelectThisLocation":false}]"""
        // The fragment replaces the map screen, so its map must be fetched again before the
        // markers can be read.
        activity.openFragment(MapFragment::class.java, Bundle().apply { putString(MapFragment.ARG_LIST_DELIVERY_ADDRESSES, list) })
        waitUntil { screen() is MapFragment && screen()!!.view != null }
        (screen()!!.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitUntil { text(R.id.addressTextView) == "1 Test Road" }
        assertEquals(listOf("6", "8"), map.markers.map { it.snippet })
    }
}

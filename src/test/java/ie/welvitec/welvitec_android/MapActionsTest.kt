/*
 * Robolectric tests of the map screen's deliver here, pickup and edit buttons, and of how the
 * backend's white-label config decides which screen each one opens. A test may change config()
 * before launch so the launched app receives it. It then sets up the map with tapSavedAddress,
 * moveMap or fix and presses a button. Results are read from the opened fragment's arguments and
 * its screenText, from the requests the backend received, and from the current address in
 * AppSettings.
 */
package ie.welvitec.welvitec_android

import android.view.View
import android.widget.RelativeLayout
import com.google.gson.Gson
import ie.welvitec.welvitec_android.data.dto.app.AppConfigDTO
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.deliveryaddress.view.DeliveryAddressFragment
import ie.welvitec.welvitec_android.fragment.MapFragment
import ie.welvitec.welvitec_android.fragment.menu.menu.MenuFragment
import ie.welvitec.welvitec_android.fragment.restaurans.RestaurantsFragment
import ie.welvitec.welvitec_android.model.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Deliver here, pickup, edit and the config's say on the map screen. */
@RunWith(RobolectricTestRunner::class)
class MapActionsTest : AppTest() {

    /**
     * Parses the DeliveryAddressDto that the opened screen received as JSON in its deliveryAddress
     * argument. Gson returns null for a null string, so a missing argument gives null.
     */
    private fun openedAddress(): DeliveryAddressDto? =
        Gson().fromJson(screen()!!.requireArguments().getString("deliveryAddress"), DeliveryAddressDto::class.java)

    @Test
    fun deliverHereWithASavedAddressOpensItsRestaurants() {
        launch()
        // Tapping saved address 102 first means deliver here uses that saved address instead of
        // the named centre. screenText lists one restaurant per line.
        tapSavedAddress("102")
        click(R.id.deliverHereButton)
        waitUntil { screen() is RestaurantsFragment && text(R.id.screenText).isNotEmpty() }
        assertEquals("Ranelagh Noodle Bar\nDocklands Burger Co\nLiffey Pizza\nPhibsborough Grill", text(R.id.screenText))
    }

    @Test
    fun deliverHereWithASavedAddressOpensTheMenuWhenTheConfigSaysSo() {
        // With the delivery list screen turned off in the config, the same flow goes straight to
        // the menu.
        config().addProperty("DisplayDeliveryRestaurantListScreen", false)
        launch()
        tapSavedAddress("101")
        click(R.id.deliverHereButton)
        waitUntil { screen() is MenuFragment && text(R.id.screenText).isNotEmpty() }
        assertEquals("Liffey Pizza\nPhibsborough Grill\nDocklands Burger Co", text(R.id.screenText))
    }

    @Test
    fun deliverHereWithTheNamedCentreOpensANewAddressAtThePin() {
        launch()
        moveMap(53.3442, -6.2650)
        waitUntil { text(R.id.addressTextView) == "12 Dame Street" }
        click(R.id.deliverHereButton)
        waitUntil { screen() is DeliveryAddressFragment }
        val arguments = screen()!!.requireArguments()
        // Exactly one back-stack entry shows the click opened the address screen a single time.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount) // opened once
        assertTrue(arguments.getBoolean("create_new_address"))
        // The pin latitude must arrive unchanged, hence the zero tolerance.
        assertEquals(53.3442, arguments.getDouble("pin_latitude"), 0.0)
        assertEquals("12 Dame Street, Dublin", text(R.id.screenText))
    }

    @Test
    fun deliverHereWithNoAddressOpensAnEmptyOne() {
        launch()
        // Without moving the map, the launch position is named as unknown. The new address
        // therefore has no street and takes the last known location.
        waitUntil { text(R.id.addressTextView) == "Unknown place" }
        click(R.id.deliverHereButton)
        waitUntil { screen() is DeliveryAddressFragment }
        assertTrue(screen()!!.requireArguments().getBoolean("create_new_address"))
        assertNull(openedAddress()!!.street)
        assertEquals(AppSettings.getInstance().lastLocation, openedAddress()!!.latLng)
    }

    @Test
    fun deliverHereOutsideTheZoneSavesTheAddressAndOpensItsRestaurants() {
        launch()
        // This point is named but outside the delivery zone. Deliver here saves it, fills the
        // fields the user never entered with "-", and makes the address with id 103 current.
        moveMap(53.4598, -6.2183)
        waitUntil { text(R.id.addressTextView) == "3 Main Street" }
        click(R.id.deliverHereButton)
        waitUntil { screen() is RestaurantsFragment }
        // The saved address is the body of the first POST the backend received.
        val saved = Gson().fromJson(backend.received().first { it.method == "POST" }.body, DeliveryAddressDto::class.java)
        assertEquals("3 Main Street", saved.street)
        assertEquals("-", saved.building)
        assertEquals("-", saved.deliveryInstructions)
        assertEquals(103, AppSettings.getInstance().currentAddress.deliveryLocationId)
    }

    @Test
    fun deliverHereOutsideTheZoneWithNoAddressSavesThePinAndLoadsTheMenu() {
        config().addProperty("DisplayDeliveryRestaurantListScreen", false)
        launch()
        moveMap(53.5, -6.3)
        // Both conditions are awaited so the click acts on the unknown, undeliverable pin rather
        // than an earlier state.
        waitUntil { text(R.id.addressTextView) == "Unknown place" && text(R.id.deliverHereButton) == "Cannot deliver" }
        click(R.id.deliverHereButton)
        waitUntil { screen() is MenuFragment && backend.received().any { it.path == "/restaurants/delivery" } }
        // The menu's delivery request must carry the id of the pin just saved, 103, exactly once.
        assertEquals(listOf("103"), backend.received().last { it.path == "/restaurants/delivery" }.queryValues("DeliveryLocationId"))
        assertEquals("-", AppSettings.getInstance().currentAddress.street)
        assertEquals(53.5, AppSettings.getInstance().currentAddress.coordinates.latitude, 0.0)
    }

    @Test
    fun pickupAtTheFixOpensTheRestaurantsForCollection() {
        launch()
        fix(53.3441, -6.2652)
        // Saved addresses load after a fix, so waiting for their two markers shows the fix was
        // handled before pickup.
        waitUntil { map.markers.size == 2 }
        click(R.id.pickupHereButton)
        waitUntil { screen() is RestaurantsFragment && text(R.id.screenText).isNotEmpty() }
        assertEquals("Liffey Pizza\nDocklands Burger Co\nRanelagh Noodle Bar", text(R.id.screenText))
        // Pickup stores orderType 1 and the fix's latitude in the current address.
        assertEquals(1, AppSettings.getInstance().currentAddress.orderType)
        assertEquals(53.3441, AppSettings.getInstance().currentAddress.coordinates.latitude, 0.0)
    }

    @Test
    fun pickupWithoutFixUsesTheLastLocationAndTheMenuWhenTheConfigSaysSo() {
        config().addProperty("DisplayPickupRestaurantListScreen", false)
        // Without the location permission there is no fix, so pickup takes the position the map
        // was moved to.
        launch(grantLocation = false)
        moveMap(53.3262, -6.2565)
        click(R.id.pickupHereButton)
        waitUntil { screen() is MenuFragment && text(R.id.screenText).isNotEmpty() }
        assertEquals("Ranelagh Noodle Bar\nLiffey Pizza\nDocklands Burger Co", text(R.id.screenText))
        assertEquals(53.3262, AppSettings.getInstance().currentAddress.coordinates.latitude, 0.0)
    }

    @Test
    fun withoutTheConfigTheCentreIsNamedAndPickupOpensTheMenu() {
        launch()
        AppSettings.getInstance().appConfig = null // as when the app comes back on a saved map screen
        moveMap(53.3442, -6.2650)
        waitUntil { text(R.id.addressTextView) == "12 Dame Street" }
        // Without a config the centre is still named and the button still reads "Deliver here";
        // pickup then opens the menu.
        assertEquals("Deliver here", text(R.id.deliverHereButton))
        click(R.id.pickupHereButton)
        waitUntil { screen() is MenuFragment }
    }

    @Test
    fun editOpensTheSavedAddress() {
        launch()
        tapSavedAddress("101")
        click(R.id.editDeliveryAddress)
        waitUntil { screen() is DeliveryAddressFragment }
        // Edit on a tapped saved address opens that address for editing, not as a new one, and
        // passes its id 101.
        assertFalse(screen()!!.requireArguments().getBoolean("create_new_address"))
        assertEquals(101, openedAddress()!!.deliveryLocationId)
    }

    @Test
    fun editOpensTheNamedCentreInsideTheZoneOnly() {
        launch()
        moveMap(53.4598, -6.2183)
        waitUntil { text(R.id.addressTextView) == "3 Main Street" }
        // Outside the zone neither edit button opens anything. No wait follows, so the screen must
        // still be the map right after the clicks run.
        click(R.id.emptyViewEditAddress)
        click(R.id.editDeliveryAddress)
        assertTrue(screen() is MapFragment)

        moveMap(53.3431, -6.2801)
        waitUntil { text(R.id.addressTextView) == "27 Thomas Street" }
        // Inside the zone, the empty view's edit button opens a new address filled with the named
        // street.
        click(R.id.emptyViewEditAddress)
        waitUntil { screen() is DeliveryAddressFragment }
        assertTrue(screen()!!.requireArguments().getBoolean("create_new_address"))
        assertEquals("27 Thomas Street", openedAddress()!!.street)
    }

    @Test
    fun theToolbarOverlapsTheMapOnly() {
        launch()
        val container = view<View>(R.id.container).layoutParams as RelativeLayout.LayoutParams
        // getRule gives 0 when no BELOW rule is set, so on the map screen the container starts
        // under the toolbar. After deliver here, the container is laid out below the toolbar
        // instead.
        assertEquals(0, container.getRule(RelativeLayout.BELOW))
        click(R.id.deliverHereButton)
        waitUntil { screen() is DeliveryAddressFragment }
        assertEquals(R.id.toolbar, (view<View>(R.id.container).layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.BELOW))
    }

    @Test
    fun thePickupButtonNamesWhatTheConfigOffers() {
        launch()
        val mapFragment = screen() as MapFragment
        // Replaces the config in AppSettings and rebuilds the toolbar, then reads the pickup
        // label. A null flag acts like false, so (true, null) gives "Collect".
        fun pickupText(pickup: Boolean?, dineIn: Boolean?): String {
            AppSettings.getInstance().appConfig = AppConfigDTO(pickupEnabled = pickup, dineInEnabled = dineIn)
            mapFragment.initToolbar(view(R.id.toolbar))
            return text(R.id.pickupHereButton)
        }
        assertEquals("Collect", pickupText(true, null))
        assertEquals("Dine in", pickupText(false, true))
        assertEquals("Collect & dine in", pickupText(true, true))
    }

    @Test
    fun aButtonWhoseFlagIsFalseOrMissingIsHidden() {
        // Both a removed DeliveryEnabled key and an explicit false for PickupEnabled must hide
        // their button.
        config().remove("DeliveryEnabled")
        config().addProperty("PickupEnabled", false)
        launch()
        assertEquals(View.GONE, view<View>(R.id.deliverHereButton).visibility)
        assertEquals(View.GONE, view<View>(R.id.pickupHereButton).visibility)
    }
}

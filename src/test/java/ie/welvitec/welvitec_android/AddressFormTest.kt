/*
 * Robolectric tests of the international delivery address form. Each test launches the map screen,
 * turns on address internationalisation, centres the map on a point the backend names, presses
 * deliver here, and checks the form built from the backend's answer. centreMap must run before
 * deliverHere, because deliverHere expects the centre to be named already. Tests change
 * backend.data before the form's request to steer the backend's answers, for example an
 * unsupported country or a missing white label.
 */
package ie.welvitec.welvitec_android

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import ie.welvitec.welvitec_android.features.addressinternational.view.DeliveryAddressFormFragment
import ie.welvitec.welvitec_android.model.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The international address form, opened from the map with address internationalisation on. */
@RunWith(RobolectricTestRunner::class)
class AddressFormTest : AppTest() {

    private fun centreMap(latitude: Double, longitude: Double, street: String) {
        launch()
        // The flag is set on the singleton after launch. AppTest clears AppSettings after each
        // test, so every test that needs the flag must set it again.
        AppSettings.getInstance().developerOptions.isAddressInternationalisationEnabled = true
        moveMap(latitude, longitude)
        waitUntil { text(R.id.addressTextView) == street }
    }

    private fun deliverHere() {
        click(R.id.deliverHereButton)
        waitUntil { screen() is DeliveryAddressFormFragment }
    }

    private fun openForm(latitude: Double, longitude: Double, street: String) {
        centreMap(latitude, longitude, street)
        deliverHere()
    }

    /**
     * Reads the form's fields in on-screen order. Every child of the container is cast to
     * TextInputLayout, so any other kind of child fails the test.
     */
    private fun formViews() = view<ViewGroup>(R.id.deliveryFormContainer).let { form -> (0 until form.childCount).map { form.getChildAt(it) as TextInputLayout } }

    @Test
    fun theFormOfTheGeocodedAddressIsBuiltInTheServersOrder() {
        centreMap(53.3442, -6.2650, "12 Dame Street")
        // While the lock is held, the loading view must already be visible. Leaving the block lets
        // the answer through, and the loading view is later expected to be GONE.
        synchronized(backend.data) { // the stand-in answers once this test lets it
            deliverHere()
            assertEquals(View.VISIBLE, view<View>(R.id.deliveryFormLoading).visibility)
        }
        waitUntil { formViews().size == 5 }
        assertEquals("/address/formatGoogleAddress", backend.received().last().path)
        // Index 3 has no tag and no hint; it holds the county dropdown rather than a text field.
        assertEquals(listOf("streetNumber", "street", "town", null, "postCode"), formViews().map { it.tag })
        assertEquals(listOf("Street number", "Street", "Town", null, "Eircode"), formViews().map { it.hint?.toString() })
        assertEquals("Dame Street", formViews()[1].editText!!.text.toString())
        val county = formViews()[3].findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view)
        assertEquals("County Dublin", county.text.toString())
        // The preselected county comes from the geocoded address, and the adapter must list the
        // three counties in exactly this order.
        assertEquals(listOf("County Cork", "County Dublin", "County Galway"), (0 until county.adapter.count).map { county.adapter.getItem(it) })
        assertEquals(View.GONE, view<View>(R.id.deliveryFormLoading).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.formViewVisibiltyGroup).visibility)
    }

    @Test
    fun withoutAGeocodedAddressTheWhiteLabelsFormIsAskedFor() {
        openForm(53.3500, -6.2500, "Unknown place")
        waitUntil { formViews().size == 5 }
        val request = backend.received().last()
        // Every wlid value must be the same id; distinct folds repeated values, so the parameter
        // may appear more than once.
        assertEquals(listOf("17747"), request.queryValues("wlid").distinct())
        assertEquals(listOf("en"), request.queryValues("language"))
        // With no geocoded address, the street field starts empty.
        assertEquals("", formViews()[1].editText!!.text.toString())
    }

    @Test
    fun anUnsupportedCountryEndsLoadingWithoutAnError() {
        // Changing the white label's country before the form opens sets up an unsupported country.
        // The test expects loading to end with no toast and no fields.
        backend.data.getAsJsonObject("whiteLabels").getAsJsonObject("17747").addProperty("Country", "FR")
        openForm(53.3500, -6.2500, "Unknown place")
        waitUntil { view<View>(R.id.deliveryFormLoading).visibility == View.GONE }
        assertNull(ShadowToast.getLatestToast())
        assertEquals(0, formViews().size)
    }

    @Test
    fun aFailureShowsTheServersMessage() {
        centreMap(53.3500, -6.2500, "Unknown place")
        // The white label is removed only after centreMap, so launch and naming the centre still
        // work. Only the form's request fails, and the toast shows the backend's error text.
        backend.data.getAsJsonObject("whiteLabels").remove("17747")
        deliverHere()
        waitUntil { view<View>(R.id.deliveryFormLoading).visibility == View.GONE }
        assertEquals("Unknown white label: 17747", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theStaticMapShowsThePinWithoutGestures() {
        openForm(53.3442, -6.2650, "12 Dame Street")
        var formMap: GoogleMap? = null
        view<MapView>(R.id.deliveryLocationMapView).getMapAsync { formMap = it }
        // Zoom 15 shows the static map has been positioned; only after that is its target compared
        // with the pin.
        waitUntil { formMap?.cameraPosition?.zoom == 15f }
        assertEquals(LatLng(53.3442, -6.2650), formMap!!.cameraPosition.target)
        // Scroll, zoom and rotate gestures must all be off.
        assertFalse(formMap!!.uiSettings.isScrollGesturesEnabled || formMap!!.uiSettings.isZoomGesturesEnabled || formMap!!.uiSettings.isRotateGesturesEnabled)
        assertEquals(View.VISIBLE, view<View>(R.id.mapViewGroup).visibility)
    }

    @Test
    fun withoutALatitudeThereIsNoMap() {
        launch()
        // Opens the form directly with a geocode result that carries only a status and no
        // coordinates. The fields still load, but the map group stays hidden.
        activity.openFragment(DeliveryAddressFormFragment::class.java, android.os.Bundle().apply {
            putSerializable(DeliveryAddressFormFragment.ARG_DELIVERY_ADDRESS_OBJECT, GeoResponse("ZERO_RESULTS"))
        })
        waitUntil { screen() is DeliveryAddressFormFragment && formViews().size == 5 }
        assertEquals(View.GONE, view<View>(R.id.mapViewGroup).visibility)
    }
}

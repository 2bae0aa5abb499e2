/*
 * Checks under Robolectric three things the app sets up at start: Koin resolves each listed view
 * model and use case, restaurants are requested only for an address they can be found for, and
 * backend requests carry the app's ids and headers. The tests start the app with launch and read
 * what reached the backend from backend.received(), which lists requests in the order they
 * arrived. AppSettings is a singleton, so the menu, order type and cookie set here carry across
 * calls, and the Timber tree planted in one test is uprooted before it ends.
 */
package ie.welvitec.welvitec_android

import com.google.android.gms.maps.model.LatLng
import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.features.addressinternational.domain.usecases.GetDeviceLanguageUseCase
import ie.welvitec.welvitec_android.features.addressinternational.domain.usecases.GetWhiteLabelIdUseCase
import ie.welvitec.welvitec_android.features.basket.view.BasketViewModel
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.map.view.MapViewModel
import ie.welvitec.welvitec_android.features.menu.domain.usecases.ShouldDisplayCaloriesInformationUseCase
import ie.welvitec.welvitec_android.features.menu.view.MenuViewModel
import ie.welvitec.welvitec_android.features.restaurants.usecases.GetDeliveryRestaurantsUseCase
import ie.welvitec.welvitec_android.features.restaurants.view.RestaurantViewModel
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.net.DeliveryType
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import timber.log.Timber
import java.net.InetAddress

/** What the app joins as it starts: Koin's definitions, the restaurants loading, the request headers. */
@RunWith(RobolectricTestRunner::class)
class WiringTest : AppTest() {

    @Test
    fun everyFactoryBuildsItsProductThroughKoin() {
        // Koin's get throws when a definition or one of its dependencies is missing, so resolving
        // each type is the whole check.
        with(GlobalContext.get()) {
            get<BasketViewModel>()
            get<MenuViewModel>()
            get<RestaurantViewModel>()
            get<MapViewModel>()
            get<GetDeviceLanguageUseCase>()
            get<ShouldDisplayCaloriesInformationUseCase>()
            get<GetDeliveryRestaurantsUseCase>()
            // The use case is invoked, and its id must match the wlid the headers test expects in
            // the query.
            assertEquals(17747, get<GetWhiteLabelIdUseCase>()())
        }
    }

    @Test
    fun restaurantsAreLoadedOnlyForAnAddressTheyCanBeFoundFor() {
        launch()
        val errors = mutableListOf<Throwable?>()
        // Every log call adds its throwable, or null when there is none, so the first entry is
        // read with !! below.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { errors.add(t) }
        })
        val menu = listOf(Restaurant(9, "Kept"))
        AppSettings.getInstance().currentMenu.value = menu
        try {
            activity.loadRestaurantsByAddress(DeliveryAddressDto()) // delivery without a location id: no call
            activity.loadRestaurantsByAddress(DeliveryAddressDto().apply { deliveryLocationId = 999 })
            waitUntil { errors.isNotEmpty() } // the server knows no location 999
            assertEquals("Delivery location 999 not found", errors[0]!!.message)
            // A failed lookup must leave the menu that was already shown.
            assertEquals(menu, AppSettings.getInstance().currentMenu.value)
            // One /restaurants request in all shows that the load without a location id sent
            // nothing.
            assertEquals(1, backend.received().count { it.path.startsWith("/restaurants") })

            // With pickup, loading goes to /restaurants/collection, which searches by coordinates.
            AppSettings.getInstance().setOrderType(DeliveryType.PICKUP_TYPE.type)
            moveMap(53.3433, -6.2449) // the camera's centre is the last location
            activity.loadRestaurantsByAddress(DeliveryAddressDto()) // at 0,0
            // The menu changes only once the collection answer has been applied.
            waitUntil { AppSettings.getInstance().currentMenu.value != menu }
            // The query used the camera's latitude, not the address's 0,0, and the address then
            // takes that point.
            assertEquals(listOf("53.3433"), backend.received().last { it.path == "/restaurants/collection" }.queryValues("Latitude"))
            assertEquals(LatLng(53.3433, -6.2449), AppSettings.getInstance().currentAddress.latLng)
        } finally {
            // Uprooting stops this tree from collecting logs in later tests.
            Timber.uprootAll()
        }
    }

    @Test
    fun everyBackendCallCarriesTheAppsIdsAndHeaders() {
        // The cookie is set before launch so that the first calls already carry it.
        AppSettings.getInstance().cookie = "session=42"
        launch()
        // /app/config is requested as the app starts.
        val call = backend.received().first { it.path == "/app/config" }
        assertEquals(listOf("robolectric"), call.queryValues("DeviceId"))
        assertEquals(listOf("17747"), call.queryValues("wlid"))
        assertEquals(listOf("application/json"), call.headers["content-type"])
        assertEquals(listOf("welvitec-android/1.6.18 (ie.welvitec.welvitec_android; Android ${android.os.Build.VERSION.RELEASE})"), call.headers["user-agent"])
        assertEquals(listOf("session=42"), call.headers["cookie"])
        assertEquals(listOf("en"), call.headers["welvitec-language"])

        // Google's host gets no device or white-label id (its name leads here, to the stand-in)
        val client = GlobalContext.get().get<OkHttpClient>().newBuilder()
            .dns(object : Dns { override fun lookup(hostname: String) = listOf(InetAddress.getLoopbackAddress()) }).build()
        val port = backend.received().first().headers["host"]!![0].substringAfter(':')
        // The DNS override above sends every host name to loopback, so this request reaches the
        // same backend under Google's host name.
        client.newCall(Request.Builder().url("http://maps.googleapis.com:$port/maps/api/geocode/json?latlng=1,2").build()).execute().close()
        val google = backend.received().last()
        assertTrue(google.queryValues("DeviceId").isEmpty() && google.queryValues("wlid").isEmpty())
    }
}

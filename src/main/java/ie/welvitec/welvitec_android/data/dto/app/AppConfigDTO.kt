package ie.welvitec.welvitec_android.data.dto.app

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.Coordinates

/**
 * The white label's configuration from the backend. Missing flags stay null. emailRequestMode: 0
 * asks for no e-mail, 1 asks for it, 2 asks and requires it.
 */
class AppConfigDTO(
    @SerializedName("DeliveryEnabled") val deliveryEnabled: Boolean? = null,
    @SerializedName("PickupEnabled") val pickupEnabled: Boolean? = null,
    @SerializedName("DineInEnabled") val dineInEnabled: Boolean? = null,
    @SerializedName("DisplayDeliveryRestaurantListScreen") val displayDeliveryRestaurantListScreen: Boolean? = null,
    @SerializedName("DisplayPickupRestaurantListScreen") val displayPickupRestaurantListScreen: Boolean? = null,
    @SerializedName("DeliveryZone") val deliveryZone: List<Coordinates>? = null,
    @SerializedName("AppBoundary") val appBoundary: List<Coordinates>? = null,
    @SerializedName("EmailRequestMode") val emailRequestMode: Int = 0
) {
    /**
     * Without a delivery zone every point is outside it.
     */
    fun isOutsideDeliveryZone(latLng: LatLng) = !contains(deliveryZone.orEmpty(), latLng)

    /**
     * Without an app boundary every point is within it.
     */
    fun isWithinAppBoundary(latLng: LatLng) = appBoundary == null || contains(appBoundary, latLng)

    /**
     * Ray casting: a ray from the point towards growing longitude crosses the polygon's edges an
     * odd number of times when the point is inside.
     */
    private fun contains(polygon: List<Coordinates>, point: LatLng): Boolean {
        var inside = false
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude) &&
                point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}

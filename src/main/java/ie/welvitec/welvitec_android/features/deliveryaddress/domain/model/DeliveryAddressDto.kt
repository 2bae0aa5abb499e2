/*
 * A mutable, Gson-mapped delivery address that also offers map and platform views of its
 * coordinates. AppSettings.setCurrentAddress and setOrderType write the chosen order type into the
 * current address. The restaurant use cases read deliveryLocationId for delivery and the
 * coordinates for pickup.
 */
package ie.welvitec.welvitec_android.features.deliveryaddress.domain.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import ie.welvitec.welvitec_android.model.net.DeliveryType
import java.io.Serializable

/**
 * A delivery address as the backend stores it. orderType follows the order type chosen on the map
 * screen once the address is the app's current one.
 */
class DeliveryAddressDto {
    /**
     * Null until the backend supplies an id. GetDeliveryRestaurantsUseCase dereferences it with
     * !!, so it must be set before that call.
     */
    @SerializedName("DeliveryLocationId") var deliveryLocationId: Int? = null
    /**
     * Holds a DeliveryType code and defaults to 2, delivery.
     */
    @SerializedName("OrderType") var orderType: Int = DeliveryType.DELIVERY_TYPE.type
    /**
     * Defaults to 0.0, 0.0 when no position has been set.
     */
    @SerializedName("Coordinates") var coordinates: Coordinates = Coordinates()
    @SerializedName("Street") var street: String? = null
    @SerializedName("Town") var town: String? = null
    @SerializedName("State") var state: String? = null
    @SerializedName("PostCode") var postCode: String? = null
    @SerializedName("Building") var building: String? = null
    @SerializedName("AddressString") var addressString: String? = null
    @SerializedName("FullAddressJson") var fullAddressJson: String? = null
    @SerializedName("DeliveryInstructions") var deliveryInstructions: String? = null
    @SerializedName("AutoSelectThisLocation") var autoSelectThisLocation: Boolean? = null

    /**
     * Built anew from coordinates on every read.
     */
    val latLng: LatLng
        get() = LatLng(coordinates.latitude, coordinates.longitude)

    /**
     * A new Location on every read, with only latitude and longitude set.
     */
    val location: Location
        get() = Location("").also {
            it.latitude = coordinates.latitude
            it.longitude = coordinates.longitude
        }

    /**
     * Replaces the whole Coordinates object, because its fields are read-only.
     */
    fun setCoordinates(latitude: Double, longitude: Double) {
        coordinates = Coordinates(latitude, longitude)
    }
}

/**
 * Immutable; a position changes only by swapping in a new instance through setCoordinates.
 */
class Coordinates(
    @SerializedName("Latitude") val latitude: Double = 0.0,
    @SerializedName("Longitude") val longitude: Double = 0.0
) : Serializable

/*
 * Gson shapes of a geocoder result: address components tagged with types, a formatted address, and
 * a geometry holding latitude and longitude. AddressMapper picks components by type and reads the
 * location, which is null when geometry is missing.
 */
package ie.welvitec.welvitec_android.model.net.geo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GeoAddress(
    @SerializedName("address_components") val addressComponents: List<AddressComponent> = emptyList(),
    @SerializedName("formatted_address") val formattedAddress: String? = null,
    val geometry: Geometry? = null,
    val types: List<String> = emptyList()
) : Serializable

class AddressComponent(
    @SerializedName("long_name") val longName: String? = null,
    @SerializedName("short_name") val shortName: String? = null,
    val types: List<String> = emptyList()
) : Serializable

class Geometry(val location: GeoLocation? = null) : Serializable

class GeoLocation(val lat: Double = 0.0, val lng: Double = 0.0) : Serializable

/*
 * Maps a geocoder result into a WelvitecAddress: street name, street number, locality and
 * second-level admin area, plus the result's coordinates.
 */
package ie.welvitec.welvitec_android.features.map.domain.mapper

import ie.welvitec.welvitec_android.model.net.geo.GeoAddress

/**
 * Takes each field from the first address component of the matching geocoder type.
 */
class AddressMapper {
    fun map(geoAddress: GeoAddress): WelvitecAddress {
        // Null when no component carries the type, or when the matching component has no long
        // name.
        fun component(type: String) = geoAddress.addressComponents.firstOrNull { type in it.types }?.longName
        return WelvitecAddress(
            thoroughfare = component("route"),
            subThoroughfare = component("street_number"),
            locality = component("locality"),
            subAdminArea = component("administrative_area_level_2"),
            latitude = geoAddress.geometry?.location?.lat,
            longitude = geoAddress.geometry?.location?.lng
        )
    }
}

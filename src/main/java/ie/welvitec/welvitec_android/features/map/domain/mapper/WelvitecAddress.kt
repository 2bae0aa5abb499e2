/*
 * Nullable address parts and coordinates; only the coordinates can change after construction.
 */
package ie.welvitec.welvitec_android.features.map.domain.mapper

data class WelvitecAddress(
    val thoroughfare: String?,
    val subThoroughfare: String?,
    val locality: String?,
    val subAdminArea: String?,
    var latitude: Double?,
    var longitude: Double?
)

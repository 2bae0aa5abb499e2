/*
 * Builds a new DeliveryAddressDto on each call. Its coordinates come from the given location
 * entity, or from the last location stored in AppSettings when the entity is null.
 */
package ie.welvitec.welvitec_android.features.map.domain.usecases

import com.google.android.gms.maps.model.LatLng
import ie.welvitec.welvitec_android.data.db.location.LocationEntity
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.model.AppSettings

class GetDeliveryAddressUseCase {
    operator fun invoke(location: LocationEntity?): DeliveryAddressDto {
        val deliveryAddressDto = DeliveryAddressDto()
        location?.let {
            deliveryAddressDto.setCoordinates(it.latitude, it.longitude)
        } ?: run {
            // This fallback runs only when no LocationEntity was passed. The value is typed as a
            // non-null LatLng.
            val lastLocation: LatLng = AppSettings.getInstance().lastLocation
            deliveryAddressDto.setCoordinates(lastLocation.latitude, lastLocation.longitude)
        }
        return deliveryAddressDto
    }
}

/*
 * The delivery locations in a response; the list stays empty when the "DeliveryLocations" key is
 * absent.
 */
package ie.welvitec.welvitec_android.model.net

import com.google.gson.annotations.SerializedName
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto

class DataDeliveryDto(
    @SerializedName("DeliveryLocations") val deliveryLocations: List<DeliveryAddressDto> = emptyList()
)

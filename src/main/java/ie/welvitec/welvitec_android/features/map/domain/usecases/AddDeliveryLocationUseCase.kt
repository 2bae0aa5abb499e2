/*
 * Passes a delivery address to the backend's add-location call and returns its Single as is. No
 * scheduler is applied, so the caller chooses the threads.
 */
package ie.welvitec.welvitec_android.features.map.domain.usecases

import ie.welvitec.welvitec_android.data.api.WelvitecRestService
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.model.net.ResponseServerModel
import io.reactivex.Single

/**
 * The response's data is the new delivery location's id.
 */
class AddDeliveryLocationUseCase(private val welvitecRestService: WelvitecRestService) {
    /**
     * Check the envelope's code before using data, which is nullable.
     */
    operator fun invoke(deliveryAddressDto: DeliveryAddressDto): Single<ResponseServerModel<Int>> =
        welvitecRestService.addDeliveryLocation(deliveryAddressDto)
}

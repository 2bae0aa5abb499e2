/*
 * Sets the order type to delivery (2); AppSettings also writes it into any current address.
 */
package ie.welvitec.welvitec_android.features.map.domain.usecases

import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.net.DeliveryType

class DeliverySelectedUseCase(private val appSettings: AppSettings) {
    operator fun invoke() {
        appSettings.setOrderType(DeliveryType.DELIVERY_TYPE.type)
    }
}

/*
 * Sets the order type to pickup (1); AppSettings also writes it into any current address.
 */
package ie.welvitec.welvitec_android.features.map.domain.usecases

import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.net.DeliveryType

class CollectionSelectedUseCase(private val appSettings: AppSettings) {
    operator fun invoke() {
        appSettings.setOrderType(DeliveryType.PICKUP_TYPE.type)
    }
}

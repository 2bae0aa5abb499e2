/*
 * Numeric order-type codes, stored in DeliveryAddressDto.orderType: 2 for delivery, 1 for pickup.
 */
package ie.welvitec.welvitec_android.model.net

enum class DeliveryType(val type: Int) {
    DELIVERY_TYPE(2),
    PICKUP_TYPE(1)
}

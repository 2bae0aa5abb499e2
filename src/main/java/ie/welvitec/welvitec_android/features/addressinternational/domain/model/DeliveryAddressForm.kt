/*
 * Domain delivery address form: ordered form elements plus an optional locale.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.model

data class DeliveryAddressForm(
    val addressFormElements: List<AddressFormElement>,
    val addressFormLocale: String?,
)

/*
 * One element of an address form: its view type, optional placeholder and value, identifier, and
 * the rules on its input.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.model

import ie.welvitec.welvitec_android.features.addressinternational.domain.model.rules.ViewRules

data class AddressFormElement(
    val viewType: Int,
    val viewPlaceholder: String?,
    val viewValue: String?,
    val viewIdentifier: String,
    val rules: ViewRules
)

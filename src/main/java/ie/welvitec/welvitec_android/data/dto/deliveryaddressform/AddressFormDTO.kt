package ie.welvitec.welvitec_android.data.dto.deliveryaddressform

import com.google.gson.annotations.SerializedName
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.rules.ViewRules

/**
 * One element of the address form: view type 1 is a dropdown, 2 a text input.
 */
data class AddressFormDTO(
    @SerializedName("ViewType") val viewType: Int,
    @SerializedName("ViewPlaceholder") val viewPlaceholder: String?,
    @SerializedName("ViewValue") val viewValue: String?,
    @SerializedName("ViewIdentifier") val viewIdentifier: String,
    @SerializedName("Rules") val rules: ViewRules?
)

/*
 * Gson-mapped rules for one address form field; when the "PredefinedRule" key is missing, the list
 * stays null rather than empty.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.model.rules

import com.google.gson.annotations.SerializedName

/**
 * predefinedRule lists the values a dropdown offers.
 */
data class ViewRules(
    @SerializedName("PredefinedRule") val predefinedRule: List<PredefinedValue>? = null
)

/**
 * One allowed dropdown value, read from the "Value" key.
 */
data class PredefinedValue(
    @SerializedName("Value") val value: String
)

/*
 * Gson model of an address form response: the field entries under FormData and the FormLocale
 * string.
 */
package ie.welvitec.welvitec_android.data.dto.deliveryaddressform

import com.google.gson.annotations.SerializedName

data class DeliveryAddressFormDTO(
    @SerializedName("FormData") val addressFormDtoList: List<AddressFormDTO>,
    @SerializedName("FormLocale") val formLocale: String
) {

}

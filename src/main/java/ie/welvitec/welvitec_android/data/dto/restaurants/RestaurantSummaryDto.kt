/*
 * One restaurant list entry, parsed by Gson from the JSON fields Id and Name.
 */
package ie.welvitec.welvitec_android.data.dto.restaurants

import com.google.gson.annotations.SerializedName

data class RestaurantSummaryDto(
    @SerializedName("Id") val id: Int,
    @SerializedName("Name") val name: String
)

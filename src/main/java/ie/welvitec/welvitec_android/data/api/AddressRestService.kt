/*
 * Declares the Retrofit suspend calls that fetch a delivery address form. The form is chosen by
 * white label id, by country code, or by posting a geocoding result. Each call takes a language
 * query and returns the form wrapped in ResponseServerModel.
 */
package ie.welvitec.welvitec_android.data.api

import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import ie.welvitec.welvitec_android.data.dto.deliveryaddressform.DeliveryAddressFormDTO
import ie.welvitec.welvitec_android.model.net.ResponseServerModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AddressRestService {

    @GET("/address/form")
    suspend fun getDeliveryAddressFormByWlid(@Query("wlid") wlid: Int, @Query("language") language: String): ResponseServerModel<DeliveryAddressFormDTO>

    @GET("/address/form")
    suspend fun getDeliveryAddressFormByCountry(@Query("countryCode") countryCode: String, @Query("language") language: String): ResponseServerModel<DeliveryAddressFormDTO>

    /**
     * The geocoding result goes as the JSON body and may be null.
     */
    @POST("/address/formatGoogleAddress")
    suspend fun getDeliveryAddressFormByAddress(@Body googleAddressObject: GeoResponse?, @Query("language") language: String): ResponseServerModel<DeliveryAddressFormDTO>

}

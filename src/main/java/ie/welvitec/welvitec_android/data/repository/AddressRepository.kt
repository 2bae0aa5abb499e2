/*
 * Forwards the three address form calls of AddressRestService, running each on the injected
 * dispatcher through withContext. The calling coroutine suspends while the request runs there,
 * then resumes with the same ResponseServerModel. No mapping or caching is added, and exceptions
 * from the service call reach the caller.
 */
package ie.welvitec.welvitec_android.data.repository

import ie.welvitec.welvitec_android.data.api.AddressRestService
import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import ie.welvitec.welvitec_android.data.dto.deliveryaddressform.DeliveryAddressFormDTO
import ie.welvitec.welvitec_android.model.net.ResponseServerModel

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class AddressRepository(
    val addressRestService: AddressRestService,
    val dispatcher: CoroutineDispatcher
) {

    suspend fun getDeliveryAddressByWlid(
        wlid: Int,
        language: String
    ): ResponseServerModel<DeliveryAddressFormDTO> = withContext(dispatcher) {
        return@withContext addressRestService.getDeliveryAddressFormByWlid(wlid, language)
    }

    /**
     * The nullable address is passed on unchanged as the POST body.
     */
    suspend fun getDeliveryAddressByGoogleAddress(
        googleAddressObject: GeoResponse?,
        language: String
    ): ResponseServerModel<DeliveryAddressFormDTO> = withContext(dispatcher) {
        return@withContext addressRestService.getDeliveryAddressFormByAddress(
            googleAddressObject,
            language
        )
    }

    suspend fun getDeliveryAddressByCountry(
        countryCode: String,
        language: String
    ): ResponseServerModel<DeliveryAddressFormDTO> = withContext(dispatcher) {
        return@withContext addressRestService.getDeliveryAddressFormByCountry(
            countryCode,
            language
        )
    }
}

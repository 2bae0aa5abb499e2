/*
 * Loads a delivery address form and maps a successful response's data into the domain form.
 * Invoking the use case first resolves the white-label id and device language through the two
 * injected use cases, then calls exactly one repository method. Whether an address object is
 * present and marked OK decides which method that is. Failures surface as thrown exceptions, not
 * as a returned result, so callers must catch them.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.usecases

import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import ie.welvitec.welvitec_android.data.dto.deliveryaddressform.DeliveryAddressFormDTO
import ie.welvitec.welvitec_android.data.repository.AddressRepository
import ie.welvitec.welvitec_android.features.addressinternational.domain.mappers.DeliveryAddressFormMapper
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.DeliveryAddressForm
import ie.welvitec.welvitec_android.util.extensions.isSuccessfulResponse

private const val NOT_IMPLEMENTED_CODE = 501

class GetDeliveryAddressFormUseCase(
    private val addressRepository: AddressRepository,
    private val deliveryAddressMapper: DeliveryAddressFormMapper,
    private val getWlidUseCase: GetWhiteLabelIdUseCase,
    private val getDeviceLanguageUseCase: GetDeviceLanguageUseCase
) {
    suspend operator fun invoke(googleAddressObject: GeoResponse?) =
        fetchDeliveryAddressForm(googleAddressObject)

    private suspend fun fetchDeliveryAddressForm(googleAddressObject: GeoResponse?): DeliveryAddressForm {
        val wlid = getWlidUseCase()
        val deviceLanguage = getDeviceLanguageUseCase()

        // A null address object, or one not marked OK, falls back to the white-label form. Both
        // lookups above run first, even on the address path, which never uses the id.
        return if (googleAddressObject?.isOk == true) {
            getDeliveryAddressFormByAddress(googleAddressObject, deviceLanguage)
        } else {
            getDeliveryAddressFormByWlid(wlid, deviceLanguage)
        }
    }

    private suspend fun getDeliveryAddressFormByAddress(
        geoResponse: GeoResponse,
        deviceLanguage: String
    ): DeliveryAddressForm {
        val response = addressRepository.getDeliveryAddressByGoogleAddress(geoResponse, deviceLanguage)
        return if (response.isSuccessfulResponse) {
            // The cast requires a successful response to carry a DeliveryAddressFormDTO; null or
            // other data throws here instead of producing a form.
            deliveryAddressMapper.map(response.data as DeliveryAddressFormDTO)
        } else if (response.code.isAddressFormatNotImplemented()) {
            // The NotImplementedError cause keeps the 501 case apart from other failures, which
            // carry no cause.
            throw Exception(NotImplementedError(response.developerMessage))
        } else {
            throw Exception(response.developerMessage)
        }
    }

    /**
     * Same success, 501 and fallback checks as the address path, keyed by the white-label id
     * instead of the address object.
     */
    private suspend fun getDeliveryAddressFormByWlid(wlid: Int, deviceLanguage: String): DeliveryAddressForm {
        val response = addressRepository.getDeliveryAddressByWlid(wlid, deviceLanguage)
        return if (response.isSuccessfulResponse) {
            deliveryAddressMapper.map(response.data as DeliveryAddressFormDTO)
        } else if (response.code.isAddressFormatNotImplemented()) {
            throw Exception(NotImplementedError(response.developerMessage))
        } else {
            throw Exception(response.developerMessage)
        }
    }

    /**
     * Only the exact code 501 matches; for example, 500 or 404 reach the plain exception branch.
     */
    private fun Int.isAddressFormatNotImplemented() = this == NOT_IMPLEMENTED_CODE
}

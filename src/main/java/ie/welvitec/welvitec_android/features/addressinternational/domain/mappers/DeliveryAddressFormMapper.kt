/*
 * Converts a delivery address form DTO into the domain form. Each form element DTO goes through
 * the injected element mapper in list order, and the resulting elements are paired with the DTO's
 * form locale, which passes through unchanged.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.mappers

import ie.welvitec.welvitec_android.data.dto.deliveryaddressform.AddressFormDTO
import ie.welvitec.welvitec_android.data.dto.deliveryaddressform.DeliveryAddressFormDTO
import ie.welvitec.welvitec_android.data.mappers.Mapper
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.AddressFormElement
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.DeliveryAddressForm

class DeliveryAddressFormMapper(
    private val addressFormElementsMapper: AddressFormElementsMapper
) :
    Mapper<DeliveryAddressFormDTO, DeliveryAddressForm> {
    override fun map(input: DeliveryAddressFormDTO): DeliveryAddressForm {
        return DeliveryAddressForm(
            getViewElementList(input),
            input.formLocale
        )
    }

    private fun getViewElementList(input: DeliveryAddressFormDTO): List<AddressFormElement> {
        val formElements = mutableListOf<AddressFormElement>()
        // Count and order are kept: three element DTOs give three elements in the same order, and
        // an empty DTO list gives an empty element list.
        input.addressFormDtoList.forEach { dto: AddressFormDTO ->
            formElements.add(addressFormElementsMapper.map(dto))
        }
        return formElements
    }
}

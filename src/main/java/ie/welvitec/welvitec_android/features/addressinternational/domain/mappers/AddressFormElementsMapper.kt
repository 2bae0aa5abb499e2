/*
 * Converts one parsed address form element into the domain AddressFormElement, copying view type,
 * placeholder, value and identifier unchanged. As a DI factory it is rebuilt on each resolution
 * and keeps no fields.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.mappers

import ie.welvitec.welvitec_android.data.dto.deliveryaddressform.AddressFormDTO
import ie.welvitec.welvitec_android.data.mappers.Mapper
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.AddressFormElement
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.rules.ViewRules

/**
 * An element without rules gets empty ones.
 */
class AddressFormElementsMapper : Mapper<AddressFormDTO, AddressFormElement> {
    /**
     * View types other than 1 and 2 pass through as they are; nothing is checked here.
     */
    override fun map(input: AddressFormDTO): AddressFormElement {
        return AddressFormElement(
            viewType = input.viewType,
            viewPlaceholder = input.viewPlaceholder,
            viewValue = input.viewValue,
            viewIdentifier = input.viewIdentifier,
            rules = input.rules ?: ViewRules()
        )
    }
}

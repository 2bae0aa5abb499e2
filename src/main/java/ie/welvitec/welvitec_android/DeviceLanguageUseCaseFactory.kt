/*
 * Creates the device language use case for Koin, passing it the locale wrapper that the given
 * scope resolves by type. A missing binding makes the call throw.
 */
package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.features.addressinternational.domain.usecases.GetDeviceLanguageUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class DeviceLanguageUseCaseFactory : Function2<Scope, DefinitionParameters, GetDeviceLanguageUseCase> {
    override fun invoke(scope: Scope, definition: DefinitionParameters): GetDeviceLanguageUseCase {
        return GetDeviceLanguageUseCase(
            localeWrapper = scope.get()
        )
    }
}

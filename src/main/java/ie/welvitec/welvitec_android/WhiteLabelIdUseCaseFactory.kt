/*
 * Creates the white-label id use case for Koin, handing it the app settings read from the parent
 * on each call rather than anything in the scope.
 */
package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.features.addressinternational.domain.usecases.GetWhiteLabelIdUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class WhiteLabelIdUseCaseFactory(
    private val parent: DI
): Function2<Scope, DefinitionParameters, GetWhiteLabelIdUseCase> {
    override fun invoke(scope: Scope, definition: DefinitionParameters): GetWhiteLabelIdUseCase {
        return GetWhiteLabelIdUseCase(
            appSettings = parent.appSettings
        )
    }
}

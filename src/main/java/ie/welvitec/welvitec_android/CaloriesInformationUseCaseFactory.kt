/*
 * Supplies the calories-display use case to Koin, wiring it with the app settings held by the
 * parent passed in at construction. Nothing is looked up from the scope.
 */
package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.features.menu.domain.usecases.ShouldDisplayCaloriesInformationUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class CaloriesInformationUseCaseFactory(
    private val parent: DI
) : Function2<Scope, DefinitionParameters, ShouldDisplayCaloriesInformationUseCase> {
    override fun invoke(scope: Scope, definition: DefinitionParameters): ShouldDisplayCaloriesInformationUseCase {
        return ShouldDisplayCaloriesInformationUseCase(
            appSettings = parent.appSettings
        )
    }
}

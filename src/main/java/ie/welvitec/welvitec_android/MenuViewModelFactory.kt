/*
 * Builds the menu view model for Koin, taking the calories-display use case from the scope and the
 * app settings from the parent given to the factory.
 */
package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.features.menu.view.MenuViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class MenuViewModelFactory(
    private val parent: DI
): Function2<Scope, DefinitionParameters, MenuViewModel> {
    override fun invoke(scope: Scope, definition: DefinitionParameters): MenuViewModel {
        return MenuViewModel(
            shouldDisplayCaloriesInformationUseCase = scope.get(),
            appSettings = parent.appSettings
        )
    }
}

/*
 * Builds the restaurant view model for Koin from the pickup and delivery restaurant use cases, a
 * scheduler provider and a menu-saving use case in the scope, plus the parent's app settings.
 */
package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.features.restaurants.view.RestaurantViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class RestaurantViewModelFactory (
    private val parent: DI
): Function2<Scope, DefinitionParameters, RestaurantViewModel> {
    override fun invoke(scope: Scope, definition: DefinitionParameters): RestaurantViewModel {
        return RestaurantViewModel(
            getPickupRestaurantsUseCase = scope.get(),
            getDeliveryRestaurantsUseCase = scope.get(),
            schedulerProvider = scope.get(),
            saveMenuUseCase = scope.get(),
            appSettings = parent.appSettings
        )
    }
}

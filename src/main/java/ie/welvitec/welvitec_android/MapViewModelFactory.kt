/*
 * Builds the map view model for Koin. Nine arguments come from the given scope by their parameter
 * types, while the app settings are taken from the AppSettings singleton accessor instead of the
 * scope.
 */
package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.features.map.view.MapViewModel
import ie.welvitec.welvitec_android.model.AppSettings
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class MapViewModelFactory : Function2<Scope, DefinitionParameters, MapViewModel> {
    override fun invoke(scope: Scope, definition: DefinitionParameters): MapViewModel {
        // Each scope lookup runs when a view model is requested, so a missing binding fails at
        // that point.
        return MapViewModel(
            addDeliveryLocationUseCase = scope.get(),
            geoCodeByLocationUseCase = scope.get(),
            deliverySelectedUseCase = scope.get(),
            collectionSelectedUseCase = scope.get(),
            saveIsDeliveryUseCase = scope.get(),
            getDeliveryAddressUseCase = scope.get(),
            schedulerProvider = scope.get(),
            mapper = scope.get(),
            appSettings = AppSettings.getInstance(),
            locationRepository = scope.get()
        )
    }
}

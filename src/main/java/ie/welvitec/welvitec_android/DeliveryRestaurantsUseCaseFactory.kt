/*
 * Creates the delivery restaurants use case for Koin from a repository and three mappers found in
 * the given scope.
 */
package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.features.restaurants.usecases.GetDeliveryRestaurantsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class DeliveryRestaurantsUseCaseFactory : Function2<Scope, DefinitionParameters, GetDeliveryRestaurantsUseCase> {
    override fun invoke(scope: Scope, definition: DefinitionParameters): GetDeliveryRestaurantsUseCase {
        // Each argument is resolved by its declared parameter type, so a type without a binding in
        // the scope makes this call throw.
        return GetDeliveryRestaurantsUseCase(
            restaurantsRepository = scope.get(),
            mapper = scope.get(),
            restaurantDetailListObservableMapper = scope.get(),
            restaurantSummaryListObservableMapper = scope.get()
        )
    }
}

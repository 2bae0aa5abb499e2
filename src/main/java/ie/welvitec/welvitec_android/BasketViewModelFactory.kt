/*
 * Builds the basket view model for a Koin definition. Each constructor argument is resolved from
 * the given scope by its parameter type, except the app settings, which come from the AppSettings
 * singleton accessor.
 */
package ie.welvitec.welvitec_android

import ie.welvitec.welvitec_android.features.basket.view.BasketViewModel
import ie.welvitec.welvitec_android.model.AppSettings
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class BasketViewModelFactory : Function2<Scope, DefinitionParameters, BasketViewModel> {
    override fun invoke(scope: Scope, definition: DefinitionParameters): BasketViewModel {
        // Every scope.get() infers its type from the named argument it fills. If any of these
        // types has no binding in the scope, Koin throws when this runs rather than when the
        // definition is registered.
        return BasketViewModel(
            getTotalBasketPriceUseCase = scope.get(),
            calculateTipUseCase = scope.get(),
            getTipableTotalBasketUseCase = scope.get(),
            updateAccountDetailsUseCase = scope.get(),
            checkCurrentMenuVersionUseCase = scope.get(),
            getPaymentAccountUseCase = scope.get(),
            getCurrentRestaurantDetailsUseCase = scope.get(),
            agreeOldEnoughToHaveAlcoholUseCase = scope.get(),
            createOrderUseCase = scope.get(),
            applyVoucherUseCase = scope.get(),
            isChefNotesAllowedUseCase = scope.get(),
            getChefNotesHintUseCase = scope.get(),
            schedulerProvider = scope.get(),
            getPreOrderTimeSlotsUseCase = scope.get(),
            getPickupRestaurantsUseCase = scope.get(),
            getDeliveryRestaurantsUseCase = scope.get(),
            saveMenuUseCase = scope.get(),
            getShowPreOrderTimesSelectorUseCase = scope.get(),
            appSettings = AppSettings.getInstance()
        )
    }
}

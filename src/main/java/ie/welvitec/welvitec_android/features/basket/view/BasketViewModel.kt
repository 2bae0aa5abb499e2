/*
 * Gathers what the basket screen depends on. That covers use cases for prices, tips, vouchers,
 * chef notes, pre-order time slots, the payment account, account details and order creation. It
 * also includes the pickup and delivery restaurant lookups and SaveMenuUseCase, which writes a
 * restaurant list into the current menu in AppSettings. A SchedulerProvider supplies the threads,
 * and AppSettings goes straight to BaseViewModel. The class declares no members beyond these
 * constructor properties, so the order in which the use cases run is not set here.
 */
package ie.welvitec.welvitec_android.features.basket.view

import ie.welvitec.welvitec_android.common.BaseViewModel
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.features.basket.domain.usecases.AgreeOldEnoughToHaveAlcoholUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.ApplyVoucherUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.CalculateTipUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.CheckCurrentMenuVersionUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.CreateOrderUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetChefNotesHintUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetCurrentRestaurantDetailsUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetPaymentAccountUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetPreOrderTimeSlotsUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetShowPreOrderTimesSelectorUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetTipableTotalBasketUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetTotalBasketPriceUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.IsChefNotesAllowedUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.SaveMenuUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.UpdateAccountDetailsUseCase
import ie.welvitec.welvitec_android.features.restaurants.usecases.GetDeliveryRestaurantsUseCase
import ie.welvitec.welvitec_android.features.restaurants.usecases.GetPickupRestaurantsUseCase
import ie.welvitec.welvitec_android.model.AppSettings

/**
 * Seventeen use cases and the scheduler provider become private properties. appSettings has no
 * val, so it is only handed to BaseViewModel and is not a property of this class. Adding a
 * dependency means the dependency-injection definition that builds this view model must pass it
 * too.
 */
class BasketViewModel(
    private val getTotalBasketPriceUseCase: GetTotalBasketPriceUseCase,
    private val calculateTipUseCase: CalculateTipUseCase,
    private val getTipableTotalBasketUseCase: GetTipableTotalBasketUseCase,
    private val updateAccountDetailsUseCase: UpdateAccountDetailsUseCase,
    private val checkCurrentMenuVersionUseCase: CheckCurrentMenuVersionUseCase,
    private val getPaymentAccountUseCase: GetPaymentAccountUseCase,
    private val getCurrentRestaurantDetailsUseCase: GetCurrentRestaurantDetailsUseCase,
    private val agreeOldEnoughToHaveAlcoholUseCase: AgreeOldEnoughToHaveAlcoholUseCase,
    private val createOrderUseCase: CreateOrderUseCase,
    private val applyVoucherUseCase: ApplyVoucherUseCase,
    private val isChefNotesAllowedUseCase: IsChefNotesAllowedUseCase,
    private val getChefNotesHintUseCase: GetChefNotesHintUseCase,
    private val schedulerProvider: SchedulerProvider,
    private val getPreOrderTimeSlotsUseCase: GetPreOrderTimeSlotsUseCase,
    private val getPickupRestaurantsUseCase: GetPickupRestaurantsUseCase,
    private val getDeliveryRestaurantsUseCase: GetDeliveryRestaurantsUseCase,
    private val saveMenuUseCase: SaveMenuUseCase,
    private val getShowPreOrderTimesSelectorUseCase: GetShowPreOrderTimesSelectorUseCase,
    appSettings: AppSettings
) : BaseViewModel(appSettings)

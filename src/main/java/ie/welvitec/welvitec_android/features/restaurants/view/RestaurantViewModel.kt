/*
 * Loads the restaurant list for the address stored in app settings and passes it to
 * SaveMenuUseCase. updateRestaurantsList chooses the delivery or pickup use case from the
 * address's order type. Each request runs on the io scheduler, delivers on the ui scheduler and is
 * bound to this view model through autoDisposable. Errors go to the view model itself, which is
 * passed as the error consumer.
 */
package ie.welvitec.welvitec_android.features.restaurants.view

import com.uber.autodispose.autoDisposable
import ie.welvitec.welvitec_android.common.BaseViewModel
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.features.basket.domain.usecases.SaveMenuUseCase
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.restaurants.usecases.GetDeliveryRestaurantsUseCase
import ie.welvitec.welvitec_android.features.restaurants.usecases.GetPickupRestaurantsUseCase
import ie.welvitec.welvitec_android.model.AppSettings
import io.sentry.Sentry
import timber.log.Timber

class RestaurantViewModel(
    private val getPickupRestaurantsUseCase: GetPickupRestaurantsUseCase,
    private val getDeliveryRestaurantsUseCase: GetDeliveryRestaurantsUseCase,
    private val schedulerProvider: SchedulerProvider,
    private val saveMenuUseCase: SaveMenuUseCase,
    appSettings: AppSettings
) : BaseViewModel(appSettings) {

    /**
     * With no current address nothing is loaded. Coordinates of exactly (0.0, 0.0) count as unset
     * and are overwritten with appSettings.lastLocation before either request.
     */
    fun updateRestaurantsList() {
        val currentAddress = appSettings.currentAddress
        currentAddress?.coordinates?.also {
            if (it.latitude == 0.0 && it.longitude == 0.0) {
                currentAddress.setCoordinates(appSettings.lastLocation.latitude, appSettings.lastLocation.longitude)
            }
        }
        currentAddress?.also {
            // Order type 2 is delivery, anything else is collection
            if (currentAddress.orderType == 2) {
                getDeliveryRestaurants(it)
            } else {
                getCollectionsRestaurants(it)
            }
        }
    }

    private fun getCollectionsRestaurants(deliveryAddress: DeliveryAddressDto?) {
        deliveryAddress?.let { address ->
            getPickupRestaurantsUseCase(address)
                .observeOn(schedulerProvider.ui())
                .doOnError { error ->
                    Timber.e(error)
                    // Errors are logged and reported here, then still reach the error consumer
                    // passed to subscribe.
                    Sentry.captureException(error)
                }
                .subscribeOn(schedulerProvider.io())
                .autoDisposable(this)
                .subscribe({ result ->
                    updateMenu(result)
                }, this)
        }
    }

    /**
     * The request is made only when deliveryLocationId is non-null and converts with toInt(); the
     * converted number itself is discarded. Unlike the pickup path, errors are not logged to
     * Timber or Sentry.
     */
    private fun getDeliveryRestaurants(deliverAddress: DeliveryAddressDto?) {
        deliverAddress?.let { address ->
            address.deliveryLocationId?.toInt()?.let { _ ->
                getDeliveryRestaurantsUseCase(address)
                    .observeOn(schedulerProvider.ui())
                    .subscribeOn(schedulerProvider.io())
                    .autoDisposable(this)
                    .subscribe({ result ->
                        updateMenu(result)
                    }, this)
            }
        }
    }

    /**
     * Each successful result, including an empty list, is handed to saveMenuUseCase.
     */
    private fun updateMenu(restaurantDetails: List<Restaurant>) {
        saveMenuUseCase(restaurantDetails)
    }
}

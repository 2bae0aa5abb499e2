/*
 * Fetches the restaurants for collection around an address's coordinates. The repository's
 * envelope stream is unwrapped by RestaurantSummaryListObservableMapper.
 * RestaurantDetailListObservableMapper then maps each summary to a Restaurant through
 * RestaurantMapper. A failing response code reaches the subscriber as an error.
 */
package ie.welvitec.welvitec_android.features.restaurants.usecases

import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.data.repository.RestaurantsRepository
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.restaurants.mappers.RestaurantDetailListObservableMapper
import ie.welvitec.welvitec_android.features.restaurants.mappers.RestaurantMapper
import ie.welvitec.welvitec_android.features.restaurants.mappers.RestaurantSummaryListObservableMapper
import io.reactivex.Observable

/**
 * The restaurants for collection near the address's coordinates.
 */
class GetPickupRestaurantsUseCase(
    private val restaurantsRepository: RestaurantsRepository,
    private val mapper: RestaurantMapper,
    private val restaurantDetailListObservableMapper: RestaurantDetailListObservableMapper,
    private val restaurantSummaryListObservableMapper: RestaurantSummaryListObservableMapper
) {
    /**
     * Needs no delivery location id, only coordinates. An address that was never positioned still
     * sends its 0.0, 0.0 defaults.
     */
    operator fun invoke(address: DeliveryAddressDto): Observable<List<Restaurant>> {
        val summaries = restaurantSummaryListObservableMapper.map(
            restaurantsRepository.getPickupRestaurants(address.coordinates.latitude, address.coordinates.longitude)
        )
        // Only maps the stream; the list is fetched when the returned Observable is subscribed to.
        return restaurantDetailListObservableMapper.map(summaries, mapper)
    }
}

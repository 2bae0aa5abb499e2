/*
 * Fetches the restaurants that deliver to a saved delivery location. The repository's envelope
 * stream is unwrapped by RestaurantSummaryListObservableMapper.
 * RestaurantDetailListObservableMapper then turns each summary into a Restaurant through
 * RestaurantMapper. A failing response code reaches the subscriber as an error, not as an empty
 * list.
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
 * The restaurants that deliver to the address's delivery location, which must have an id.
 */
class GetDeliveryRestaurantsUseCase(
    private val restaurantsRepository: RestaurantsRepository,
    private val mapper: RestaurantMapper,
    private val restaurantDetailListObservableMapper: RestaurantDetailListObservableMapper,
    private val restaurantSummaryListObservableMapper: RestaurantSummaryListObservableMapper
) {
    /**
     * The !! throws a NullPointerException right at call time, before any Observable is returned,
     * when the address has no deliveryLocationId. Callers must pass an address whose id is set.
     */
    operator fun invoke(address: DeliveryAddressDto): Observable<List<Restaurant>> {
        val summaries = restaurantSummaryListObservableMapper.map(
            restaurantsRepository.getDeliveryRestaurants(address.deliveryLocationId!!)
        )
        // Only maps the stream; nothing is fetched until the returned Observable is subscribed to.
        return restaurantDetailListObservableMapper.map(summaries, mapper)
    }
}

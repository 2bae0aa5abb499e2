package ie.welvitec.welvitec_android.features.restaurants.mappers

import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.data.dto.restaurants.RestaurantSummaryDto
import ie.welvitec.welvitec_android.data.mappers.Mapper
import io.reactivex.Observable

/**
 * Turns each list of the stream into restaurants through the given mapper, keeping the order.
 */
class RestaurantDetailListObservableMapper {
    fun map(input: Observable<List<RestaurantSummaryDto>>, mapper: Mapper<RestaurantSummaryDto, Restaurant>): Observable<List<Restaurant>> =
        input.map { restaurants -> restaurants.map(mapper::map) }
}

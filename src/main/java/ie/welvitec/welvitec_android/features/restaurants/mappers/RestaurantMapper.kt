/*
 * Builds a Restaurant from a summary's id and name, the only two fields of the summary it reads.
 */
package ie.welvitec.welvitec_android.features.restaurants.mappers

import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.data.dto.restaurants.RestaurantSummaryDto
import ie.welvitec.welvitec_android.data.mappers.Mapper

class RestaurantMapper : Mapper<RestaurantSummaryDto, Restaurant> {
    override fun map(input: RestaurantSummaryDto) = Restaurant(input.id, input.name)
}

/*
 * Forwards restaurant list requests to WelvitecRestService unchanged. Each Observable runs its
 * HTTP call only when subscribed, on the subscribing thread, so callers pick the scheduler.
 */
package ie.welvitec.welvitec_android.data.repository

import ie.welvitec.welvitec_android.data.api.WelvitecRestService
import ie.welvitec.welvitec_android.data.dto.restaurants.RestaurantSummaryDto
import ie.welvitec.welvitec_android.model.net.ResponseServerModel
import io.reactivex.Observable

class RestaurantsRepository(private val welvitecRestService: WelvitecRestService) {

    /**
     * deliveryLocationId is sent as the DeliveryLocationId query parameter.
     */
    fun getDeliveryRestaurants(deliveryLocationId: Int): Observable<ResponseServerModel<List<RestaurantSummaryDto>>> =
        welvitecRestService.getDeliveryRestaurants(deliveryLocationId)

    fun getPickupRestaurants(latitude: Double, longitude: Double): Observable<ResponseServerModel<List<RestaurantSummaryDto>>> =
        welvitecRestService.getPickupRestaurants(latitude, longitude)
}

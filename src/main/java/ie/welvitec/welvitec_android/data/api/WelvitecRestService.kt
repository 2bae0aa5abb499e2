/*
 * Declares the backend requests that Retrofit implements. Each reply is a ResponseServerModel,
 * wrapped in a Single for one-shot calls and in an Observable for the restaurant lists. Nothing is
 * sent until the result is subscribed. Paths start with '/', so they resolve from the host root.
 */
package ie.welvitec.welvitec_android.data.api

import ie.welvitec.welvitec_android.data.dto.app.AppConfigDTO
import ie.welvitec.welvitec_android.data.dto.restaurants.RestaurantSummaryDto
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.model.net.DataDeliveryDto
import ie.welvitec.welvitec_android.model.net.ResponseServerModel
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's calls; MainInterceptor adds the device and white-label ids to each.
 */
interface WelvitecRestService {

    @GET("/app/config")
    fun getAppConfig(): Single<ResponseServerModel<AppConfigDTO>>

    @GET("/deliverylocations")
    fun getDeliveryLocations(@Query("Latitude") latitude: Double, @Query("Longitude") longitude: Double): Single<ResponseServerModel<DataDeliveryDto>>

    /**
     * Same path as the GET above. The address goes out as a Gson JSON body, and the reply carries
     * an Int.
     */
    @POST("/deliverylocations")
    fun addDeliveryLocation(@Body deliveryAddressDto: DeliveryAddressDto): Single<ResponseServerModel<Int>>

    @GET("/restaurants/delivery")
    fun getDeliveryRestaurants(@Query("DeliveryLocationId") deliveryLocationId: Int): Observable<ResponseServerModel<List<RestaurantSummaryDto>>>

    @GET("/restaurants/collection")
    fun getPickupRestaurants(@Query("Latitude") latitude: Double, @Query("Longitude") longitude: Double): Observable<ResponseServerModel<List<RestaurantSummaryDto>>>

    /**
     * Gson writes the map as a flat JSON object of string pairs.
     */
    @POST("/profile/email")
    fun submitEmailAddress(@Body body: Map<String, String>): Single<ResponseServerModel<Any>>
}

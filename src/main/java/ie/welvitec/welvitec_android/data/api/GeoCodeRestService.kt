/*
 * Retrofit declaration of one reverse-geocoding request; the call runs only when the returned
 * Single is subscribed.
 */
package ie.welvitec.welvitec_android.data.api

import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Reverse geocoding, latlng as "latitude,longitude".
 */
interface GeoCodeRestService {

    /**
     * No leading slash, so the path is appended to the geocoder base URL's path.
     */
    @GET("maps/api/geocode/json")
    fun getAddressByLocation(@Query("latlng") latLng: String, @Query("result_type") resultType: String): Single<GeoResponse>
}

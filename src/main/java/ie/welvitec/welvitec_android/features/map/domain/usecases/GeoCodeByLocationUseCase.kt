/*
 * Reverse-geocodes a point through GeoCodeRestService. The caller's lat/long text and result-type
 * filter are passed unchanged, and the service's Single is returned.
 */
package ie.welvitec.welvitec_android.features.map.domain.usecases

import ie.welvitec.welvitec_android.data.api.GeoCodeRestService
import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import io.reactivex.Single

class GeoCodeByLocationUseCase(private val geoCodeRestService: GeoCodeRestService) {
    operator fun invoke(latLong: String, resultType: String): Single<GeoResponse> =
        geoCodeRestService.getAddressByLocation(latLong, resultType)
}

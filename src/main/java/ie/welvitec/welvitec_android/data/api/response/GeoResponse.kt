package ie.welvitec.welvitec_android.data.api.response

import ie.welvitec.welvitec_android.model.net.geo.GeoAddress
import java.io.Serializable

/**
 * The geocoder's answer, as its JSON has it.
 */
class GeoResponse(
    val status: String? = null,
    val results: List<GeoAddress> = emptyList()
) : Serializable {
    val isOk: Boolean
        get() = status == "OK"

    val isFailed: Boolean
        get() = !isOk || results.isEmpty()
}

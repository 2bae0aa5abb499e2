/*
 * Unwraps each server envelope in a stream into its list of restaurant summaries, turning a
 * failing response code into a stream error.
 */
package ie.welvitec.welvitec_android.features.restaurants.mappers

import ie.welvitec.welvitec_android.data.dto.restaurants.RestaurantSummaryDto
import ie.welvitec.welvitec_android.data.mappers.Mapper
import ie.welvitec.welvitec_android.model.net.ResponseServerModel
import ie.welvitec.welvitec_android.util.extensions.isSuccessfulResponse
import io.reactivex.Observable

/**
 * Unwraps the server's restaurant summaries; a failed response becomes an error with the server's
 * message.
 */
class RestaurantSummaryListObservableMapper :
    Mapper<Observable<ResponseServerModel<List<RestaurantSummaryDto>>>, Observable<List<RestaurantSummaryDto>>> {
    override fun map(input: Observable<ResponseServerModel<List<RestaurantSummaryDto>>>): Observable<List<RestaurantSummaryDto>> =
        input.map { response ->
            if (!response.isSuccessfulResponse) {
                // Throwing inside map ends the stream with onError, so the subscriber's error
                // handler gets this message and no later envelopes are processed.
                throw Exception(response.developerMessage)
            }
            // A successful response without data yields an empty list instead of null.
            response.data.orEmpty()
        }
}

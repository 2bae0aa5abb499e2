/*
 * Stores whether delivery was chosen in the app's preferences through PreferencesUtils, using the
 * injected context.
 */
package ie.welvitec.welvitec_android.features.map.domain.usecases

import android.content.Context
import ie.welvitec.welvitec_android.util.PreferencesUtils

class SaveIsDeliveryUseCase(private val context: Context) {
    operator fun invoke(isDelivery: Boolean) {
        PreferencesUtils.saveIsDelivery(context, isDelivery)
    }
}

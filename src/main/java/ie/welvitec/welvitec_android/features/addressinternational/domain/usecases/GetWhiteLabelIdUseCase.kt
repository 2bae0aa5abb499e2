/*
 * Returns the white-label id that AppSettings reads once from the build configuration.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.usecases

import ie.welvitec.welvitec_android.model.AppSettings

class GetWhiteLabelIdUseCase(private val appSettings: AppSettings) {
    operator fun invoke(): Int = appSettings.whiteLabelId
}

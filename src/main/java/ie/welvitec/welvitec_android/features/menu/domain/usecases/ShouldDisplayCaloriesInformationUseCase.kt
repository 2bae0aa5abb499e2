/*
 * Holds AppSettings as a private property and declares no other members.
 */
package ie.welvitec.welvitec_android.features.menu.domain.usecases

import ie.welvitec.welvitec_android.model.AppSettings

class ShouldDisplayCaloriesInformationUseCase(private val appSettings: AppSettings)

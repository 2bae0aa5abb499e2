/*
 * Menu screen view model holding the calories use case. AppSettings is passed to BaseViewModel,
 * and no members are declared.
 */
package ie.welvitec.welvitec_android.features.menu.view

import ie.welvitec.welvitec_android.common.BaseViewModel
import ie.welvitec.welvitec_android.features.menu.domain.usecases.ShouldDisplayCaloriesInformationUseCase
import ie.welvitec.welvitec_android.model.AppSettings

class MenuViewModel(
    private val shouldDisplayCaloriesInformationUseCase: ShouldDisplayCaloriesInformationUseCase,
    appSettings: AppSettings
) : BaseViewModel(appSettings)

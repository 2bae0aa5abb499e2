package ie.welvitec.welvitec_android.features.basket.domain.usecases

import ie.welvitec.welvitec_android.dao.model.Restaurant
import ie.welvitec.welvitec_android.model.AppSettings

/**
 * Keeps the restaurants as the current menu; call on the main thread.
 */
class SaveMenuUseCase(private val appSettings: AppSettings) {
    operator fun invoke(restaurants: List<Restaurant>) {
        appSettings.currentMenu.value = restaurants
    }
}

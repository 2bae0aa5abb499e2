/*
 * Fetches the saved delivery locations for a point and reports the outcome through two LiveData:
 * the data on success, and a one-shot event on failure. The request runs on the io scheduler and
 * its result is delivered on the ui scheduler. AutoDispose ends the subscription with this view
 * model's scope.
 */
package ie.welvitec.welvitec_android.features.map.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.uber.autodispose.autoDisposable
import ie.welvitec.welvitec_android.common.BaseViewModel
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.data.api.WelvitecRestService
import ie.welvitec.welvitec_android.livedata.Event
import ie.welvitec.welvitec_android.livedata.toEvent
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.net.DataDeliveryDto
import ie.welvitec.welvitec_android.util.extensions.isSuccessfulResponse

/**
 * Loads the device's saved delivery addresses; the backend flags one near the given point for
 * auto selection.
 */
class DeliveryLocationViewModel(
    private val welvitecRestService: WelvitecRestService,
    private val schedulerProvider: SchedulerProvider,
    appSettings: AppSettings
) : BaseViewModel(appSettings) {

    /**
     * Can be set to null when a successful response carries no data.
     */
    private val _onGetDeliveryLocationSuccess = MutableLiveData<DataDeliveryDto>()
    val onGetDeliveryLocationSuccess: LiveData<DataDeliveryDto>
        get() = _onGetDeliveryLocationSuccess

    /**
     * Wrapped in Event so that an observer re-attached after a configuration change does not
     * handle the same error twice; it reads it through consume().
     */
    private val _onGetDeliveryLocationError = MutableLiveData<Event<Unit>>()
    val onGetDeliveryLocationError: LiveData<Event<Unit>>
        get() = _onGetDeliveryLocationError

    fun getDeliveryLocation(latitude: Double, longitude: Double) {
        // subscribeOn affects the upstream wherever it sits in the chain, so the request still
        // runs on io even though observeOn comes first.
        welvitecRestService.getDeliveryLocations(latitude, longitude)
            .observeOn(schedulerProvider.ui())
            .subscribeOn(schedulerProvider.io())
            .autoDisposable(this)
            .subscribe({ response ->
                if (response.isSuccessfulResponse) {
                    _onGetDeliveryLocationSuccess.value = response.data
                } else {
                    // A failing response code is reported like a transport error, but accept is
                    // not called.
                    _onGetDeliveryLocationError.value = Unit.toEvent()
                }
            }, { error ->
                accept(error)
                // The throwable goes to the inherited accept before the error event is raised.
                _onGetDeliveryLocationError.value = Unit.toEvent()
            })
    }
}

/*
 * Submits an e-mail address to the backend and reports the outcome as a Resource in LiveData, with
 * SUCCESS on a good code and ERROR with a message otherwise.
 */
package ie.welvitec.welvitec_android.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ie.welvitec.welvitec_android.common.Resource
import ie.welvitec.welvitec_android.common.Status
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.data.api.WelvitecRestService
import ie.welvitec.welvitec_android.util.extensions.isSuccessfulResponse
import timber.log.Timber

class ProfileDetailPresenter(
    private val welvitecRestService: WelvitecRestService,
    private val schedulerProvider: SchedulerProvider
) {
    /**
     * Posts the e-mail for special offers; the LiveData gets one result when the server answers.
     */
    fun submitEmailAddress(email: String): LiveData<Resource> {
        // A new LiveData on each call. It holds no value until the server answers, and the request
        // runs whether or not anything observes it.
        val result = MutableLiveData<Resource>()
        // The address is sent as a one-entry map under the "Email" key.
        welvitecRestService.submitEmailAddress(mapOf(KEY_EMAIL to email))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                result.value = if (response.isSuccessfulResponse) {
                    // On success no message is carried, only the status.
                    Resource(Status.SUCCESS, null)
                } else {
                    // A failing response code becomes ERROR with the server's developer message.
                    Resource(Status.ERROR, response.developerMessage)
                }
            }, { error ->
                Timber.e(error)
                // Network or parsing failures become ERROR with the throwable's message, which can
                // be null.
                result.value = Resource(Status.ERROR, error.message)
            })
        return result
    }

    private companion object {
        const val KEY_EMAIL = "Email"
    }
}

/*
 * Loads a delivery address form for a given GeoResponse and publishes it to observers through
 * LiveData. fetchDeliveryAddressForm raises the loading flag and runs the use case in
 * viewModelScope. A result goes to handleSuccessfulResponse, which routes each element to a
 * text-input or dropdown stream by its view type. A failure goes to handleException. Every path,
 * including an exception thrown while routing elements, ends by setting the loading flag to false,
 * which observers treat as the cue to show the form.
 */
package ie.welvitec.welvitec_android.features.addressinternational.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ie.welvitec.welvitec_android.common.BaseViewModel
import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.AddressFormElement
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.DeliveryAddressForm
import ie.welvitec.welvitec_android.features.addressinternational.domain.usecases.GetDeliveryAddressFormUseCase
import ie.welvitec.welvitec_android.model.AppSettings
import kotlinx.coroutines.launch

class AddressViewModel(private val getDeliveryAddressFormUseCase: GetDeliveryAddressFormUseCase, appSettings: AppSettings) :
    BaseViewModel(appSettings) {

    private val _isAddressFormLoading = MutableLiveData<Boolean>()
    val isAddressFormLoading: LiveData<Boolean> = _isAddressFormLoading

    private val _addressFormTextInput = MutableLiveData<AddressFormElement>()
    val addressFormTextInput: LiveData<AddressFormElement> = _addressFormTextInput

    private val _addressFormDropDown = MutableLiveData<AddressFormElement>()
    val addressFormDropDown: LiveData<AddressFormElement> = _addressFormDropDown

    private val _addressFormError = MutableLiveData<String>()
    val addressFormError: LiveData<String> = _addressFormError

    fun fetchDeliveryAddressForm(googleAddress: GeoResponse) {
        _isAddressFormLoading.value = true
        viewModelScope.launch {
            try {
                val response = getDeliveryAddressFormUseCase(googleAddress)
                handleSuccessfulResponse(response)
            } catch (ex: Exception) {
                handleException(ex)
            }
        }
    }

    private fun handleSuccessfulResponse(addressForm: DeliveryAddressForm) {
        addressForm.addressFormElements.forEach{ formElement->
            // view type 2 is a text input, 1 is a dropdown; other types are skipped
            when(formElement.viewType){
                // Each element is set in turn on the main thread, so an active observer receives
                // every element as it is set, while one that starts observing later sees only the
                // last of each kind.
                2 -> _addressFormTextInput.value = formElement
                1 -> _addressFormDropDown.value = formElement
            }

        }
        _isAddressFormLoading.value = false
    }

    private fun handleException(ex: Exception) {
        // The exception's cause is checked, not the exception itself. A NotImplementedError cause
        // only ends loading and posts no error, while any other failure posts the exception's
        // message, which may be null.
        when (ex.cause) {
            is NotImplementedError -> {
                handleExistingAddressLayout()
            }
            else -> {
                _addressFormError.value = ex.message
                _isAddressFormLoading.value =false
            }
        }
    }

    private fun handleExistingAddressLayout() {
        _isAddressFormLoading.value =false
    }
}

/*
 * Holds the delivery address list in LiveData that never holds null: it starts as an empty list,
 * and setList turns a null list into an empty one. Screens attach observers through observe, while
 * isEmpty and getAddressList read the current value at once.
 */
package ie.welvitec.welvitec_android.view_model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto

/**
 * The saved delivery addresses, shared by the screens of one activity.
 */
class DeliveryAddressViewModel : ViewModel() {
    private val addressList = MutableLiveData<List<DeliveryAddressDto>>(emptyList())

    fun observe(owner: LifecycleOwner, observer: Observer<List<DeliveryAddressDto>>) {
        addressList.observe(owner, observer)
    }

    fun isEmpty() = getAddressList().isEmpty()

    fun setList(list: List<DeliveryAddressDto>?) {
        addressList.value = list.orEmpty()
    }

    fun getAddressList(): List<DeliveryAddressDto> = addressList.value.orEmpty()
}

package ie.welvitec.welvitec_android.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The cuisine filter of the restaurant lists; null shows every cuisine.
 */
class CuisineTypeViewModel : ViewModel() {
    val liveData = MutableLiveData<String?>()
}

/*
 * Shows the restaurant names in the current menu of AppSettings, and asks RestaurantViewModel to
 * refresh the list once the view is ready. newInstance stores the address as JSON and the
 * restaurant type in the arguments. initActions reads neither of them.
 */
package ie.welvitec.welvitec_android.fragment.restaurans

import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.restaurants.view.RestaurantViewModel
import ie.welvitec.welvitec_android.fragment.BaseFragment
import ie.welvitec.welvitec_android.model.AppSettings
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Loads the restaurants for the current address and lists their names, one a line.
 */
class RestaurantsFragment : BaseFragment() {

    /**
     * Supplied by Koin, scoped to this fragment, and created on first access.
     */
    private val restaurantViewModel: RestaurantViewModel by viewModel()

    override fun getLayoutResourceId() = R.layout.fragment_plain_screen

    override fun initActions(savedInstanceState: Bundle?) {
        val screenText = requireView().findViewById<TextView>(R.id.screenText)
        // Registered before the refresh so that any list saved to the current menu afterwards
        // appears. A menu saved earlier shows at once, because LiveData delivers its current
        // value.
        AppSettings.getInstance().currentMenu.observe(viewLifecycleOwner) { restaurants ->
            screenText.text = restaurants.joinToString("\n") { it.name }
        }
        restaurantViewModel.updateRestaurantsList()
    }

    companion object {
        const val ARG_ADDRESS = "address"
        const val ARG_RESTAURANT_TYPE = "restaurant_type"

        @JvmStatic
        fun newInstance(address: DeliveryAddressDto, restaurantType: Int) = RestaurantsFragment().apply {
            arguments = Bundle().apply {
                // The address travels as a Gson JSON string, so DeliveryAddressDto needs no
                // Parcelable support.
                putString(ARG_ADDRESS, Gson().toJson(address))
                // Stored as given, without any check against the DeliveryType codes.
                putInt(ARG_RESTAURANT_TYPE, restaurantType)
            }
        }
    }
}

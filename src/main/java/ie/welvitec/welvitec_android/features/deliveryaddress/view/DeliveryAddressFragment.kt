/*
 * Shows the address passed in the arguments on the plain screen layout, as street, town and post
 * code joined by commas, with null parts skipped.
 */
package ie.welvitec.welvitec_android.features.deliveryaddress.view

import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.fragment.BaseFragment

/**
 * Shows the delivery address it is handed ("deliveryAddress" as JSON; it may be absent).
 */
class DeliveryAddressFragment : BaseFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_plain_screen

    override fun initActions(savedInstanceState: Bundle?) {
        // Gson returns null for a null string, so a missing argument leaves the text empty.
        // requireArguments throws if no Bundle was set.
        val address: DeliveryAddressDto? = Gson().fromJson(requireArguments().getString(ARG_DELIVERY_ADDRESS), DeliveryAddressDto::class.java)
        // With street "1 Main St", a null town and post code "D01", the text reads "1 Main St,
        // D01".
        requireView().findViewById<TextView>(R.id.screenText).text =
            address?.run { listOfNotNull(street, town, postCode).joinToString(", ") }
    }

    companion object {
        const val ARG_DELIVERY_ADDRESS = "deliveryAddress"
    }
}

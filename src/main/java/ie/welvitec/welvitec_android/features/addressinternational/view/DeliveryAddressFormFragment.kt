/*
 * Shows a delivery address form built at runtime from the elements AddressViewModel publishes,
 * with an optional static map of the delivery point. initActions reads the serialized GeoResponse
 * argument and starts the fetch. The observers set up in onViewCreated inflate one TextInputLayout
 * per text element and one dropdown per dropdown element into deliveryFormContainer. The same
 * observers switch between the shimmer and the form as the loading flag changes. The MapView is
 * driven by hand through the fragment's lifecycle overrides, and the map is requested only when a
 * latitude argument is present.
 */
package ie.welvitec.welvitec_android.features.addressinternational.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import ie.welvitec.welvitec_android.databinding.FragmentDeliveryAddressFormBinding
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.AddressFormElement
import ie.welvitec.welvitec_android.features.addressinternational.domain.model.rules.ViewRules
import ie.welvitec.welvitec_android.fragment.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeliveryAddressFormFragment : BaseFragment(), OnMapReadyCallback {

    private var _binding: FragmentDeliveryAddressFormBinding? = null

    private val addressViewModel: AddressViewModel by viewModel()

    private var googleAddressObject: GeoResponse? = null

    /**
     * Holds the rules for each dropdown, keyed by viewIdentifier; text inputs add nothing here.
     */
    private var validationMap: HashMap<String, ViewRules> = HashMap()

    /**
     * Valid only while _binding is set, between onCreateView and onDestroy; reading it outside
     * that window throws a NullPointerException.
     */
    private val binding: FragmentDeliveryAddressFormBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A view made again from the back stack replaces the binding, so its old MapView ends here.
        _binding?.deliveryLocationMapView?.onDestroy()
        _binding = FragmentDeliveryAddressFormBinding.inflate(inflater, container, false)
        attachToActivity()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        addressViewModel.addressFormTextInput.observe(viewLifecycleOwner, { formElement ->
            addTextInputViewToForm(formElement)
        })

        addressViewModel.addressFormError.observe(viewLifecycleOwner, { error ->
            showAddressFormError(error)
        })

        addressViewModel.addressFormDropDown.observe(viewLifecycleOwner, { formElement ->
            addDropdownViewToForm(formElement)
        })

        // true shows the shimmer, false stops it and reveals the form group, and a null value
        // matches neither branch and does nothing.
        addressViewModel.isAddressFormLoading.observe(viewLifecycleOwner, { isAddressFormLoading ->
                when (isAddressFormLoading) {
                    true -> {
                        showLoading()
                    }
                    false -> {
                        showAddressForm()
                    }
                    else -> {
                        /**Nothing*/
                    }
                }
        })

        // The MapView must receive onCreate with the saved state before getMapAsync. Its later
        // lifecycle calls are forwarded by onStart, onResume, onStop and onDestroy below.
        binding.deliveryLocationMapView.onCreate(savedInstanceState)
        // Only the latitude key is checked; if longitude is absent, onMapReady falls back to 0.0
        // for it.
        if (requireArguments().containsKey(ARG_LATITUDE)) {
            binding.deliveryLocationMapView.getMapAsync(this)
            binding.mapViewGroup.visibility = View.VISIBLE
        } else {
            binding.mapViewGroup.visibility = View.GONE
        }
        super.onViewCreated(view, savedInstanceState)
    }

    private fun showLoading() {
        with(binding) {
            deliveryFormLoading.visibility = View.VISIBLE
            deliveryFormLoading.startShimmer()
        }
    }

    private fun showAddressForm() {
        with(binding) {
            deliveryFormLoading.visibility = View.GONE
            deliveryFormLoading.stopShimmer()
            formViewVisibiltyGroup.visibility = View.VISIBLE
        }
    }

    private fun addTextInputViewToForm(formElement: AddressFormElement) {
        val editTextInput = buildTextInput(formElement)
        binding.deliveryFormContainer.addView(editTextInput)
    }

    private fun buildTextInput(formElement: AddressFormElement): TextInputLayout {
        // The fragment's root view is passed only for layout params, with attachToRoot false. The
        // cast therefore needs the root view to exist and be a ViewGroup.
        val textInputLayout = LayoutInflater.from(requireContext()).inflate(
            R.layout.view_text_input,
            view as ViewGroup, false
        ) as TextInputLayout

        textInputLayout.hint = formElement.viewPlaceholder

        // A null viewValue leaves the field empty with only the hint shown.
        formElement.viewValue?.let { viewValue ->
            textInputLayout.editText?.setText(viewValue)
        }

        textInputLayout.setHintTextAppearance(R.style.WelviTec_TextInputLayout)
        // The tag carries the element's identifier, the only link kept from this view back to its
        // form element.
        textInputLayout.tag = formElement.viewIdentifier
        return textInputLayout
    }

    private fun addDropdownViewToForm(formElement: AddressFormElement) {
        val dropdownInputLayout = LayoutInflater.from(requireContext()).inflate(
            R.layout.auto_complete_dropdown,
            view as ViewGroup, false
        ) as TextInputLayout

        // Here the identifier is tagged on the inner AutoCompleteTextView, not on the outer layout
        // as for text inputs.
        dropdownInputLayout.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view).tag = formElement.viewIdentifier

        validationMap[formElement.viewIdentifier] = formElement.rules

        // The options are the values of predefinedRule, which must be non-null for a dropdown, or
        // the !! throws.
        val itemList = formElement.rules.predefinedRule!!.map { it.value }

        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.state_drop_down_item,
            itemList
        )
        // findViewById also matches the view it is called on, so this finds the inflated root
        // itself when that root carries the dropdown id.
        val dropDownView = dropdownInputLayout.findViewById<TextInputLayout>(R.id.dropdown)
        val autoCompleteEditText =
            dropDownView.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view)
        autoCompleteEditText.setAdapter(adapter)

        // getPosition gives -1 when viewValue is null or not an option. For example, with options
        // [A, B], a value of C gives -1 and no text is preset, while a value of B gives 1 and B is
        // shown.
        val position = adapter.getPosition(formElement.viewValue)
        if (isItemSelected(position)) {
            // Passing false sets the text without filtering, so the option list does not pop up as
            // the value is preset.
            autoCompleteEditText.setText(adapter.getItem(position), false)
        }

        binding.deliveryFormContainer.addView(dropdownInputLayout)
    }

    private fun showAddressFormError(errorMessage: String?) {
        Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * The view is inflated from the binding in onCreateView, not from this id.
     */
    override fun getLayoutResourceId(): Int {
        return 0
    }

    override fun initActions(savedInstanceState: Bundle?) {
        // The cast throws if the argument is missing, because null cannot be cast to the non-null
        // GeoResponse.
        googleAddressObject = requireArguments().getSerializable(ARG_DELIVERY_ADDRESS_OBJECT) as GeoResponse
        addressViewModel.fetchDeliveryAddressForm(googleAddressObject!!)
    }

    companion object {
        const val ARG_DELIVERY_ADDRESS_OBJECT = "ARG_DELIVERY_ADDRESS_OBJECT"
        const val ARG_LATITUDE = "ARG_LATITUDE"
        const val ARG_LONGITUDE = "ARG_LONGITUDE"
    }

    override fun onStart() {
        super.onStart()
        binding.deliveryLocationMapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        binding.deliveryLocationMapView.onResume()
    }

    override fun onStop() {
        super.onStop()
        binding.deliveryLocationMapView.onStop()

    }

    override fun onDestroy() {
        super.onDestroy()
        // The MapView is destroyed and the binding is dropped here, so binding must not be read
        // after this point.
        binding.deliveryLocationMapView.onDestroy()
        _binding = null
    }

    /**
     * Makes the map static by turning off every gesture; setAllGesturesEnabled already covers the
     * two single flags set before it. The camera then jumps without animation to the argument
     * coordinates at zoom 15, with missing values read as 0.0.
     */
    override fun onMapReady(map: GoogleMap) {
        val settings: UiSettings = map.uiSettings
        settings.isScrollGesturesEnabled = false
        settings.isZoomGesturesEnabled = false
        settings.setAllGesturesEnabled(false)

        val deliveryLatitude = requireArguments().getDouble(ARG_LATITUDE, 0.0)
        val deliveryLongitude = requireArguments().getDouble(ARG_LONGITUDE, 0.0)

        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(deliveryLatitude, deliveryLongitude),
                15.0f
            )
        )
    }

    /**
     * ArrayAdapter.getPosition returns -1 for no match, so any index of 0 or more counts as a
     * preset option.
     */
    private fun isItemSelected(position: Int) = position >= 0
}

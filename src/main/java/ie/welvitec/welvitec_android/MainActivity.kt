/*
 * On a fresh start, fetches the app config off the main thread and stores it in the AppSettings
 * singleton. Only then does it open MapFragment and, depending on the email request mode, the
 * special offers pop-up. Screens replace one another in R.id.container through the
 * NavigationHandler methods, each of which first moves the container back below the toolbar. The
 * config subscription is kept so that onDestroy can dispose of it.
 */
package ie.welvitec.welvitec_android

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.data.api.WelvitecRestService
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.restaurants.view.RestaurantViewModel
import ie.welvitec.welvitec_android.fragment.MapFragment
import ie.welvitec.welvitec_android.fragment.profile.SpecialOffersPopUp
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.presentation.ProfileDetailPresenter
import ie.welvitec.welvitec_android.util.extensions.isSuccessfulResponse
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Loads the white label's config from the backend, then opens the map screen. Hosts every screen
 * below (or, in OVERLAP mode, under) its toolbar.
 */
class MainActivity : AppCompatActivity(), NavigationHandler {

    /**
     * Resolved lazily by Koin on first use, not when the activity is constructed.
     */
    private val welvitecRestService: WelvitecRestService by inject()
    private val schedulerProvider: SchedulerProvider by inject()
    private val profileDetailPresenter: ProfileDetailPresenter by inject()
    /**
     * Built by RestaurantViewModelFactory in DI and kept across configuration changes by the
     * activity's ViewModelStore.
     */
    private val restaurantViewModel: RestaurantViewModel by viewModel()
    private var appConfigDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState == null) {
            loadAppConfig()
        }
    }

    private fun loadAppConfig() {
        // subscribeOn(io) moves the synchronous Retrofit call off the main thread. observeOn(ui)
        // brings the result back there, where fragment transactions and dialogs run.
        appConfigDisposable = welvitecRestService.getAppConfig()
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (response.isSuccessfulResponse) {
                    // Stored before MapFragment is opened, so the config is already set when the
                    // map screen starts.
                    AppSettings.getInstance().appConfig = response.data
                    openFragment(MapFragment())
                    showSpecialOffersPopUp(response.data!!.emailRequestMode)
                } else {
                    // An unsuccessful response is only logged; no screen is opened.
                    Timber.e("App config not loaded: %s", response.developerMessage)
                }
            }, Timber::e)
    }

    /**
     * Request mode 1 asks for the e-mail, 2 asks and requires it; 0 shows nothing.
     */
    private fun showSpecialOffersPopUp(requestMode: Int) {
        // Any other mode, such as 0, shows nothing.
        if (requestMode == 1 || requestMode == 2) {
            SpecialOffersPopUp(WeakReference(this), WeakReference(lifecycle))
                .create(requestMode, profileDetailPresenter)
                .show()
        }
    }

    /**
     * Makes the address current and loads its restaurants into the menu.
     */
    fun loadRestaurantsByAddress(deliveryAddressDto: DeliveryAddressDto) {
        AppSettings.getInstance().currentAddress = deliveryAddressDto
        restaurantViewModel.updateRestaurantsList()
    }

    override fun openFragment(fragmentClass: Class<out Fragment>, arguments: Bundle?) {
        // The fragment factory builds the class from its name. Arguments may be null and are set
        // before the transaction, so the fragment sees them from onCreate on.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name)
        fragment.arguments = arguments
        openFragment(fragment)
    }

    /**
     * The first screen is the root; each later one goes on the back stack.
     */
    override fun openFragment(fragment: Fragment) {
        // Every open resets the toolbar to DEFAULT, so a screen that wants OVERLAP has to set it
        // after it is opened.
        setToolbarMode(NavigationHandler.ToolbarMode.DEFAULT)
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        // Checked before commit. When the map is the first screen the container is empty, so the
        // map is not put on the back stack and Back from it leaves the activity. Back from the
        // next screen returns to the map.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun setToolbarMode(toolbarMode: NavigationHandler.ToolbarMode) {
        val container = findViewById<View>(R.id.container)
        // The cast requires the container's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        val params = container.layoutParams as RelativeLayout.LayoutParams
        if (toolbarMode == NavigationHandler.ToolbarMode.OVERLAP) {
            // Without the BELOW rule the container's top falls back to the parent's top, sharing
            // the toolbar's area.
            params.removeRule(RelativeLayout.BELOW)
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.toolbar)
            // Only DEFAULT sets the toolbar background; OVERLAP leaves whatever background the
            // toolbar already has.
            findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(R.color.primary)
        }
        // Setting the params back requests a new layout, which applies the changed rule.
        container.layoutParams = params
    }

    override fun onDestroy() {
        // Disposing stops a pending config response from opening a fragment on this destroyed
        // activity.
        appConfigDisposable?.dispose()
        super.onDestroy()
    }
}

/*
 * Drives the map screen. It exposes the device location stream from LocationRepository,
 * reverse-geocodes camera coordinates, stores new delivery locations, and turns delivery, pickup,
 * edit and camera actions into navigation or map-movement signals. Each action method reads its
 * arguments, the latest location and the settings, runs the matching use cases, then writes to one
 * private MutableLiveData whose read-only LiveData the view observes. Navigation and prompt
 * signals are wrapped in Event, while addresses, coordinates and ids are posted as plain values.
 * The last geocoding reply is kept in a field, so onDeliverHereClicked can forward it only after
 * getAddressFromCoordinate has returned at least once.
 */
package ie.welvitec.welvitec_android.features.map.view

import android.location.Address
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.uber.autodispose.AutoDispose
import ie.welvitec.welvitec_android.common.BaseViewModel
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.data.api.response.GeoResponse
import ie.welvitec.welvitec_android.data.db.location.LocationEntity
import ie.welvitec.welvitec_android.data.repository.LocationRepository
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.map.domain.mapper.AddressMapper
import ie.welvitec.welvitec_android.features.map.domain.mapper.WelvitecAddress
import ie.welvitec.welvitec_android.features.map.domain.usecases.AddDeliveryLocationUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.CollectionSelectedUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.DeliverySelectedUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.GeoCodeByLocationUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.GetDeliveryAddressUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.SaveIsDeliveryUseCase
import ie.welvitec.welvitec_android.livedata.Event
import ie.welvitec.welvitec_android.livedata.toEvent
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.net.ResponseServerModel
import ie.welvitec.welvitec_android.util.extensions.isSuccessfulResponse

/**
 * The constructor parameter appSettings is handed to BaseViewModel. The methods below read
 * settings through the appSettings member they reach from there.
 */
class MapViewModel(
    private val addDeliveryLocationUseCase: AddDeliveryLocationUseCase,
    private val geoCodeByLocationUseCase: GeoCodeByLocationUseCase,
    private val deliverySelectedUseCase: DeliverySelectedUseCase,
    private val collectionSelectedUseCase: CollectionSelectedUseCase,
    private val saveIsDeliveryUseCase: SaveIsDeliveryUseCase,
    private val getDeliveryAddressUseCase: GetDeliveryAddressUseCase,
    private val schedulerProvider: SchedulerProvider,
    private val mapper: AddressMapper,
    appSettings: AppSettings,
    private val locationRepository: LocationRepository,
) : BaseViewModel(appSettings) {

    /**
     * Written only by onDeliverHereClicked, when the location is inside the zone and address
     * internationalisation is on.
     */
    private val _onConfirmClickedGeoResponse = MutableLiveData<GeoResponse>()
    val onConfirmedClickedGeoResponse: LiveData<GeoResponse>
        get() = _onConfirmClickedGeoResponse

    /**
     * Only onMoveToMyPositionClicked writes this pair and onLatLongNull, and each call writes
     * exactly one of them.
     */
    private val _onLatLongNotNull = MutableLiveData<LatLng>()
    val onLatLongNotNull: LiveData<LatLng>
        get() = _onLatLongNotNull

    private val _onLatLongNull = MutableLiveData<Event<Unit>>()
    val onLatLongNull: LiveData<Event<Unit>>
        get() = _onLatLongNull

    private val _onEditAddressClickInDeliveryZone = MutableLiveData<Event<Unit>>()
    val onEditAddressClickInDeliveryZone: LiveData<Event<Unit>>
        get() = _onEditAddressClickInDeliveryZone

    private val _openDeliveryFragmentWithExistingDeliveryAddress = MutableLiveData<Event<Unit>>()
    val openDeliveryFragmentWithExistingDeliveryAddress: LiveData<Event<Unit>>
        get() = _openDeliveryFragmentWithExistingDeliveryAddress

    private val _openPickupRestaurantFragmentWithUserAddress = MutableLiveData<DeliveryAddressDto>()
    val openPickupRestaurantFragmentWithUserAddress: LiveData<DeliveryAddressDto>
        get() = _openPickupRestaurantFragmentWithUserAddress

    private val _openMenuFragmentWithUserAddress = MutableLiveData<DeliveryAddressDto>()
    val openMenuFragmentWithUserAddress: LiveData<DeliveryAddressDto>
        get() = _openMenuFragmentWithUserAddress

    /**
     * A plain Boolean that is only ever set to true, from both onDeliverHereClicked and
     * onEditDeliveryAddressClicked.
     */
    private val _openDeliveryFragmentWithUsersCurrentAddress = MutableLiveData<Boolean>()
    val openDeliveryFragmentWithUsersCurrentAddress: LiveData<Boolean>
        get() = _openDeliveryFragmentWithUsersCurrentAddress

    private val _openDeliveryFragmentWithNoDeliveryAddress = MutableLiveData<Event<Unit>>()
    val openDeliveryFragmentWithNoDeliveryAddress: LiveData<Event<Unit>>
        get() = _openDeliveryFragmentWithNoDeliveryAddress

    private val _openDeliveryRestaurants = MutableLiveData<Event<Unit>>()
    val openDeliveryRestaurants: LiveData<Event<Unit>>
        get() = _openDeliveryRestaurants

    private val _openMenu = MutableLiveData<Event<Unit>>()
    val openMenu: LiveData<Event<Unit>>
        get() = _openMenu

    private val _outsideDeliverZoneAddress = MutableLiveData<Event<Unit>>()
    val outsideDeliverZoneAddress: LiveData<Event<Unit>>
        get() = _outsideDeliverZoneAddress

    private val _emptyDeliveryAddress = MutableLiveData<Event<Unit>>()
    val emptyDeliveryAddress: LiveData<Event<Unit>>
        get() = _emptyDeliveryAddress

    private val _existingDeliveryAddress = MutableLiveData<Event<Unit>>()
    val existingDeliveryAddress: LiveData<Event<Unit>>
        get() = _existingDeliveryAddress

    /**
     * Holds the server's id after a successful addDeliveryLocation. Unsuccessful responses leave
     * the previous value in place.
     */
    private val _deliveryLocationId = MutableLiveData<Int>()
    val deliveryLocationId: LiveData<Int>
        get() = _deliveryLocationId

    private val _loadAddressSuccess = MutableLiveData<WelvitecAddress>()
    val loadAddressSuccess: LiveData<WelvitecAddress>
        get() = _loadAddressSuccess

    private val _loadAddressFailed = MutableLiveData<Event<Unit>>()
    val loadAddressFailed: LiveData<Event<Unit>>
        get() = _loadAddressFailed

    private val _moveToCurrentPosition = MutableLiveData<Event<LatLng>>()
    val moveToCurrentPosition: LiveData<Event<LatLng>>
        get() = _moveToCurrentPosition

    private val _zoomIntoPosition = MutableLiveData<Event<LatLng>>()
    val zoomIntoPosition: LiveData<Event<LatLng>>
        get() = _zoomIntoPosition

    /**
     * Both are taken straight from LocationRepository in init, so the view and this class read the
     * same location stream.
     */
    val receivingLocationUpdates: LiveData<Boolean>
    val lastLocationLiveData: LiveData<LocationEntity>

    /**
     * The most recent geocoding reply, whether it failed or not. It stays null until the first
     * reply arrives.
     */
    private var geoResponse: GeoResponse? = null

    init {
        receivingLocationUpdates = locationRepository.receivingLocationUpdates
        lastLocationLiveData = locationRepository.lastLocation
    }

    fun startLocationUpdates() {
        locationRepository.startLocationUpdates()
    }

    fun stopLocationUpdates() {
        locationRepository.stopLocationUpdates()
    }

    fun getAddressFromCoordinate(latitude: Double, longitude: Double) {
        // The coordinates are sent as one comma-joined string. For example, 53.35 and -6.26 become
        // "53.35,-6.26".
        val latLong = "$latitude,$longitude"
        geoCodeByLocationUseCase.invoke(latLong, "street_address")
            .observeOn(schedulerProvider.ui())
            .subscribeOn(schedulerProvider.io())
            .`as`(AutoDispose.autoDisposable<GeoResponse>(this))
            .subscribe({
                if (it.isFailed) {
                    _loadAddressFailed.value = Unit.toEvent()
                } else {
                    // Only the first result is mapped. Its coordinates are then replaced with the
                    // requested ones, so the address keeps the exact point that was asked for.
                    val welvitecAddress =
                        mapper.map(it.results[0])
                    welvitecAddress.latitude = latitude
                    welvitecAddress.longitude = longitude
                    _loadAddressSuccess.value = welvitecAddress
                }
                // Stored after either branch, so a failed reply also replaces the previous one.
                geoResponse = it
            }, this)
    }

    fun addDeliveryLocation(deliveryAddressDto: DeliveryAddressDto) {
        // The reply arrives on the ui scheduler, and only a successful response updates
        // deliveryLocationId.
        addDeliveryLocationUseCase.invoke(deliveryAddressDto)
            .observeOn(schedulerProvider.ui())
            .subscribeOn(schedulerProvider.io())
            .`as`(AutoDispose.autoDisposable<ResponseServerModel<Int>>(this))
            .subscribe({ response ->
                if (response.isSuccessfulResponse) {
                    _deliveryLocationId.value = response.data
                }
            }, this)
    }

    fun onDeliverHereClicked(
        isLocationOutsideDeliveryZone: Boolean,
        existingDeliveryAddress: DeliveryAddressDto?,
        currentAddress: Address?,
    ) {
        // Delivery is recorded as chosen before any branch runs, so the flag is saved whichever
        // screen follows.
        deliverySelectedUseCase.invoke()
        saveIsDeliveryUseCase.invoke(true)
        // Outside the zone, an address prompt is posted only when there is no saved delivery
        // address: emptyDeliveryAddress if no current address is known either,
        // existingDeliveryAddress if one is. The outside-zone event then fires in every case,
        // after that prompt.
        if (isLocationOutsideDeliveryZone) {
            if (existingDeliveryAddress == null) {
                if (currentAddress == null) {
                    _emptyDeliveryAddress.value = Unit.toEvent()
                } else {
                    _existingDeliveryAddress.value = Unit.toEvent()
                }
            }

            _outsideDeliverZoneAddress.value = Unit.toEvent()
        } else {
            // Inside the zone, the internationalisation option wins over every other branch. It
            // forwards the stored reply, which is null if no geocoding reply has come back yet.
            if (appSettings.developerOptions.isAddressInternationalisationEnabled) {
                _onConfirmClickedGeoResponse.value = geoResponse
            } else if (existingDeliveryAddress != null) {
                val displayDeliveryRestaurantListScreen =
                    appSettings.appConfig?.displayDeliveryRestaurantListScreen

                // A missing config or flag counts as true. The restaurant list therefore opens
                // unless the config says false, in which case the menu opens.
                if (displayDeliveryRestaurantListScreen == null || displayDeliveryRestaurantListScreen == true) {
                    _openDeliveryRestaurants.value = Unit.toEvent()
                } else {
                    _openMenu.value = Unit.toEvent()
                }
            } else if (currentAddress == null) {
                _openDeliveryFragmentWithNoDeliveryAddress.value = Unit.toEvent()
            } else {
                _openDeliveryFragmentWithUsersCurrentAddress.value = true
            }
        }
    }

    fun onPickupClicked() {
        collectionSelectedUseCase.invoke()
        saveIsDeliveryUseCase.invoke(false)
        // Uses the latest device location, or the location stored in AppSettings when none has
        // arrived yet.
        val address = getDeliveryAddressUseCase.invoke(lastLocationLiveData.value)

        // Saved as the current address before either navigation event is posted.
        appSettings.currentAddress = address
        // Unlike the delivery path, a missing flag or config here opens the menu. Only true shows
        // the pickup list.
        if (appSettings.appConfig?.displayPickupRestaurantListScreen == true) {
            _openPickupRestaurantFragmentWithUserAddress.value = address
        } else {
            _openMenuFragmentWithUserAddress.value = address
        }
    }

    fun onEditDeliveryAddressClicked(
        isLocationOutsideDeliveryZone: Boolean,
        existingDeliveryAddress: DeliveryAddressDto?,
        currentAddress: Address?,
    ) {
        // Nothing is posted outside the zone. Inside it, nothing is posted either when both the
        // saved and the current address are null.
        if (isLocationOutsideDeliveryZone) {
            return
        }
        if (existingDeliveryAddress != null) {
            _openDeliveryFragmentWithExistingDeliveryAddress.value = Unit.toEvent()
        } else if (currentAddress != null) {
            _openDeliveryFragmentWithUsersCurrentAddress.value = true
        }
    }

    fun onEditAddressClicked(isLocationOutsideDeliveryZone: Boolean) {
        // Only in-zone clicks produce an event. Outside the zone the call is ignored.
        if (!isLocationOutsideDeliveryZone) {
            _onEditAddressClickInDeliveryZone.value = Unit.toEvent()
        }
    }

    fun moveToCurrentPosition() {
        // Does nothing when no location has been received yet.
        lastLocationLiveData.value?.let {
            _moveToCurrentPosition.value = LatLng(it.latitude, it.longitude).toEvent()
        }
    }

    fun onCameraFinishMoved(
        changePositionAutomatically: Boolean,
        isInDeliveryAddress: Boolean,
    ) {
        // Returns early until both the updates flag and a location have been received.
        val receivingLocationUpdates = receivingLocationUpdates.value ?: return
        val lastLocationValue = lastLocationLiveData.value ?: return
        val lastLocation = LatLng(lastLocationValue.latitude, lastLocationValue.longitude)
        // All four conditions must hold to zoom. For example, updates running, automatic moves
        // allowed, camera not on a delivery address and the location inside the app boundary gives
        // a zoom; any one of them failing gives none.
        if (receivingLocationUpdates &&
            changePositionAutomatically &&
            !isInDeliveryAddress &&
            appSettings.isWithinAppBoundary(lastLocation)
        ) {
            _zoomIntoPosition.value = lastLocation.toEvent()
        }
    }

    fun onMoveToMyPositionClicked() {
        // Posts the coordinates when a location exists. Otherwise it posts an Event on
        // onLatLongNull instead.
        lastLocationLiveData.value?.let {
            val latLng = LatLng(it.latitude, it.longitude)
            _onLatLongNotNull.value = latLng
        } ?: run { _onLatLongNull.value = Unit.toEvent() }
    }
}

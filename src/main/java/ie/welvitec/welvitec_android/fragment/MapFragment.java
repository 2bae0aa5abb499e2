/*
 * Lets the user pick a delivery or pickup spot by panning a Google map under a fixed pin, with the
 * user's saved delivery addresses drawn as markers. Camera moves and touch events update the
 * shared selection state (mCurrentExistingDeliveryAddress, mInDeliveryAddress,
 * mPreviousCurrentDeliveryId) and, once the camera settles, ask MapViewModel to reverse-geocode
 * the target. Button clicks go to MapViewModel, and its LiveData events come back to the observers
 * registered in onCreate, which store an address and open the next screen. Location updates come
 * from the view models and can move the camera. Most map work is skipped until onMapReady has set
 * mMap.
 */
package ie.welvitec.welvitec_android.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ie.welvitec.welvitec_android.MainActivity;
import ie.welvitec.welvitec_android.NavigationHandler;
import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.data.api.response.GeoResponse;
import ie.welvitec.welvitec_android.data.dto.app.AppConfigDTO;
import ie.welvitec.welvitec_android.databinding.FragmentMapBinding;
import ie.welvitec.welvitec_android.features.address.view.model.AddressExtensionKt;
import ie.welvitec.welvitec_android.features.addressinternational.view.DeliveryAddressFormFragment;
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto;
import ie.welvitec.welvitec_android.features.deliveryaddress.view.DeliveryAddressFragment;
import ie.welvitec.welvitec_android.features.map.domain.mapper.WelvitecAddress;
import ie.welvitec.welvitec_android.features.map.view.DeliveryLocationViewModel;
import ie.welvitec.welvitec_android.features.map.view.MapViewModel;
import ie.welvitec.welvitec_android.fragment.menu.menu.MenuFragment;
import ie.welvitec.welvitec_android.fragment.restaurans.RestaurantsFragment;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.net.DataDeliveryDto;
import ie.welvitec.welvitec_android.model.net.DeliveryType;
import ie.welvitec.welvitec_android.util.DecreaseTextSize;
import ie.welvitec.welvitec_android.util.EventTrackerUtils;
import ie.welvitec.welvitec_android.util.PreferencesUtils;
import ie.welvitec.welvitec_android.util.RxUtils;
import ie.welvitec.welvitec_android.view_model.CuisineTypeViewModel;
import ie.welvitec.welvitec_android.view_model.DeliveryAddressViewModel;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class MapFragment extends BaseFragment implements OnMapReadyCallback {
    public static final String ARG_ANIMATE_FIRST_OPEN_MAP = "animateMapFirtsOpen";
    public static final String ARG_LIST_DELIVERY_ADDRESSES = "listDeliveryAddresses";
    public static final String ARG_CURRENT_DELIVERY_ID = "currentDeliveryId";
    /**
     * Radius in metres for autoSelectPosition, which compares it with Location.distanceTo: a saved
     * address within 100 m of the camera target is selected automatically.
     */
    protected static final float DEFAULT_ACCURACY = 100f;
    /**
     * Holds the same string as ARG_CURRENT_DELIVERY_ID. This one keys the saved-instance bundle,
     * while the other keys the fragment arguments.
     */
    protected static final String ARG_SAVE_INSTANCE_CURRENT_DELIVERY_ID = "currentDeliveryId";
    /**
     * Possible values of previousOpened. This class only ever assigns DELIVERY_OPEN, after it
     * opens a delivery screen or a marker is clicked.
     */
    private final int DELIVERY_OPEN = 1;
    private final int UNKNOWN_OPEN = 3;
    private final CameraChangeListener mCameraChangeListener = new CameraChangeListener();
    private FragmentMapBinding binding;
    protected GoogleMap mMap;
    /**
     * Address shown for the pin, either reverse-geocoded or built from a saved address. It is set
     * to null when a lookup fails and the camera is not being sent back.
     */
    protected Address mCurrentAddress;
    protected Geocoder mGeoCoder;
    /**
     * Camera target as of the last camera change. requestUpdateAddress geocodes only while the
     * camera still sits here, which means the camera has stopped moving.
     */
    protected LatLng mCurrentLocation = new LatLng(0.0, 0.0);
    /**
     * Recomputed from the app config on every address update. It switches the deliver button text
     * and is passed to the view model on each button click.
     */
    private boolean mIsMarkerOutsideDeliveryZone = false;
    /**
     * Camera target recorded when the last geocoding request was sent.
     * returnCameraPreviousPosition animates back here.
     */
    protected LatLng mLastLocation;
    protected int previousOpened = UNKNOWN_OPEN;
    private Handler mHandlerForAddressRequest;
    private DeliveryAddressViewModel deliveryAddressViewModel;
    private final MapViewModel mapViewModel;
    private final DeliveryLocationViewModel deliveryLocationViewModel;
    /**
     * Saved address that is currently selected. It is set together with mInDeliveryAddress by
     * setThisAddressIsCurrent and cleared together with it by loseExistingDeliveryPlace.
     */
    protected DeliveryAddressDto mCurrentExistingDeliveryAddress;
    protected boolean mInDeliveryAddress;
    //If true, scroll to google map's camera while finished updating address
    protected boolean mNeedAutoReturnMap = false;
    //Flag to check to whether update address while scrolling
    protected boolean mDragging = false;
    /**
     * While true, incoming device locations move the camera. A manual drag or selecting a saved
     * address turns it off, and the my-position or lat/lng events turn it back on.
     */
    protected boolean mChangePositionAutomatically = true;
    /**
     * One-shot flag: the next moveCameraToPosition animates instead of jumping, and clears the
     * flag.
     */
    protected boolean mAnimateCameraInFirstOpen = false;
    /**
     * Set once either geocoding result (success or failure) has been handled.
     */
    protected boolean mAnimateFinished = false;
    /**
     * One-shot flag, consumed by the next camera change, which then snaps to a saved address
     * within DEFAULT_ACCURACY.
     */
    protected boolean mAutoSelectPlace = false;
    /**
     * Id of the selected saved address, kept across list reloads so the selection can be restored;
     * 0 means none. Its marker is left off the map.
     */
    protected int mPreviousCurrentDeliveryId;

    /**
     * Both view models are taken from Koin here, which is why the fields can be final.
     * deliveryAddressViewModel comes from the activity's ViewModelProviders in onCreate instead.
     */
    public MapFragment() {
        mapViewModel = KoinJavaComponent.<MapViewModel>inject(MapViewModel.class).getValue();
        deliveryLocationViewModel = KoinJavaComponent.<DeliveryLocationViewModel>inject(DeliveryLocationViewModel.class).getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the saved-address list is shared with other fragments of the
        // same activity. Every list change redraws the markers.
        deliveryAddressViewModel = ViewModelProviders.of(requireActivity()).get(DeliveryAddressViewModel.class);
        deliveryAddressViewModel.observe(this, deliveryAddressDtos -> setExistingDeliveryAddressesOnMap());
        mapViewModel.getLoadAddressSuccess().observe(this, welvitecAddress -> {
            onDeliveryAddressFound(welvitecAddress);
            mAnimateFinished = true;
        });
        mapViewModel.getLoadAddressFailed().observe(this, event -> {
            onAddressNotFound();
            mAnimateFinished = true;
        });
        mapViewModel.getDeliveryLocationId().observe(this, deliveryLocationId -> fetchDeliveryLocationIdSuccess(deliveryLocationId));
        // These two observers only store an address. The open-screen observers below then read
        // mCurrentExistingDeliveryAddress, so they depend on it having been set.
        mapViewModel.getEmptyDeliveryAddress().observe(this, event -> mCurrentExistingDeliveryAddress = generateEmptyDeliveryAddress());
        mapViewModel.getExistingDeliveryAddress().observe(this, event -> mCurrentExistingDeliveryAddress = generateCurrentDeliveryAddress(mCurrentAddress));
        mapViewModel.getOpenDeliveryRestaurants().observe(this, event -> openRestaurantDeliveryFragment(mCurrentExistingDeliveryAddress));
        mapViewModel.getOpenMenu().observe(this, event -> openMenuRestaurantFragment(mCurrentExistingDeliveryAddress));
        mapViewModel.getOpenDeliveryFragmentWithUsersCurrentAddress().observe(this, aBoolean -> openDeliveryFragment(generateCurrentDeliveryAddress(mCurrentAddress), aBoolean));
        mapViewModel.getOpenDeliveryFragmentWithNoDeliveryAddress().observe(this, event -> openDeliveryFragment(generateEmptyDeliveryAddress(), true));
        // Blank fields are first filled with "-" and the address is then sent to the view model.
        // The id it gets back arrives through getDeliveryLocationId and is handled by
        // fetchDeliveryLocationIdSuccess.
        mapViewModel.getOutsideDeliverZoneAddress().observe(this, event -> {
            fixAddressForOutsideDelivery(mCurrentExistingDeliveryAddress);
            mapViewModel.addDeliveryLocation(mCurrentExistingDeliveryAddress);
        });
        mapViewModel.getOpenPickupRestaurantFragmentWithUserAddress().observe(this, deliveryAddressDto -> openRestaurantPickupFragment(deliveryAddressDto));
        mapViewModel.getOpenMenuFragmentWithUserAddress().observe(this, deliveryAddressDto -> openMenuRestaurantFragment(deliveryAddressDto));
        mapViewModel.getOpenDeliveryFragmentWithExistingDeliveryAddress().observe(this, unused -> openDeliveryFragment(mCurrentExistingDeliveryAddress, false));
        mapViewModel.getOnEditAddressClickInDeliveryZone().observe(this, event -> onEditDeliveryAddressClicked());

        mapViewModel.getOnLatLongNull().observe(this, event -> setModeImageAvailableGPS(false));
        mapViewModel.getOnLatLongNotNull().observe(this, latLng -> onLatLngReceived(latLng));
        mapViewModel.getOnConfirmedClickedGeoResponse().observe(this, geoResponse -> onConfirmClicked(geoResponse));

        deliveryLocationViewModel.getOnGetDeliveryLocationSuccess().observe(this, dataDeliveryDto -> {
            if (dataDeliveryDto != null) {
                handleDeliveryLocationSuccess(dataDeliveryDto);
            }
        });
        deliveryLocationViewModel.getOnGetDeliveryLocationError().observe(this, event -> {
            Sentry.captureMessage("Unable to retrieve delivery location");
        });
        // consume() takes the position out of the event before the camera moves.
        mapViewModel.getMoveToCurrentPosition().observe(this, event -> {
            LatLng position = event.consume();
            moveToCurrentPosition(position);
        });
        mapViewModel.getZoomIntoPosition().observe(this, event -> {
            LatLng position = event.consume();
            zoomInToPosition(position);
        });
        mapViewModel.getReceivingLocationUpdates().observe(this, isReceiving -> setModeImageAvailableGPS(isReceiving));
        // Every non-null fix is stored in AppSettings. The camera follows it only while
        // auto-follow is on and the point lies inside the app boundary. When no saved addresses
        // are loaded yet, the delivery locations for that point are requested, and the answer
        // comes back through handleDeliveryLocationSuccess.
        mapViewModel.getLastLocationLiveData().observe(this, location -> {
            if (location == null) {
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LatLng currentLatLng = new LatLng(latitude, longitude);
            AppSettings.getInstance().setLastLocation(currentLatLng);
            if (mChangePositionAutomatically && AppSettings.getInstance().isWithinAppBoundary(currentLatLng)) {
                moveCameraToPosition(currentLatLng);
            }
            if (deliveryAddressViewModel.isEmpty()) {
                deliveryLocationViewModel.getDeliveryLocation(latitude, longitude);
            }
        });
    }

    /**
     * Replacing the list fires the observer set in onCreate, which redraws the markers. The
     * selection is then restored by id: a selected address with an id wins over the stored one,
     * and an id of 0 or one missing from the new list leaves the selection unchanged.
     */
    private void handleDeliveryLocationSuccess(DataDeliveryDto dataDeliveryDto) {
        deliveryAddressViewModel.setList(dataDeliveryDto.getDeliveryLocations());
        if (mCurrentExistingDeliveryAddress != null && mCurrentExistingDeliveryAddress.getDeliveryLocationId() != null)
            mPreviousCurrentDeliveryId = mCurrentExistingDeliveryAddress.getDeliveryLocationId();
        if (mPreviousCurrentDeliveryId > 0) {
            DeliveryAddressDto currentDeliveryAddress = findAddressById(mPreviousCurrentDeliveryId);
            if (currentDeliveryAddress != null) {
                mCurrentExistingDeliveryAddress = currentDeliveryAddress;
                moveCameraToPosition(currentDeliveryAddress.getLatLng());
                setThisAddressIsCurrent(mCurrentExistingDeliveryAddress);
                setVisibilityControls(View.VISIBLE);
                // Rebuilds mCurrentAddress from the restored address so the action buttons act on
                // it rather than on the last geocoded pin.
                mCurrentAddress = generateAddressFromDeliveryModel(mCurrentExistingDeliveryAddress);
            }
        }
    }

    /**
     * Opens the address form. It gets the camera target as latitude and longitude only when the
     * map is ready, and always gets the geocoding response.
     */
    private void onConfirmClicked(GeoResponse geoResponse) {
        Bundle bundle = new Bundle();
        if (mMap != null) {
            LatLng latLng = mMap.getCameraPosition().target;
            bundle.putDouble(DeliveryAddressFormFragment.ARG_LATITUDE, latLng.latitude);
            bundle.putDouble(DeliveryAddressFormFragment.ARG_LONGITUDE, latLng.longitude);
        }
        bundle.putSerializable(DeliveryAddressFormFragment.ARG_DELIVERY_ADDRESS_OBJECT, geoResponse);
        mNavigationHandler.openFragment(DeliveryAddressFormFragment.class, bundle);
        previousOpened = DELIVERY_OPEN;
        PreferencesUtils.saveIsDelivery(requireActivity(), true);
    }

    /**
     * Handled the same way as moveToCurrentPosition: the selection is dropped, the map zooms in,
     * and the camera change that follows may snap to a saved address nearby.
     */
    private void onLatLngReceived(LatLng latLng) {
        loseExistingDeliveryPlace();
        mAutoSelectPlace = true;
        zoomInToPosition(latLng);
        mChangePositionAutomatically = true;
    }

    private void onEditDeliveryAddressClicked() {
        mapViewModel.onEditDeliveryAddressClicked(mIsMarkerOutsideDeliveryZone, mCurrentExistingDeliveryAddress, mCurrentAddress);
    }

    /**
     * Requires mCurrentExistingDeliveryAddress to be non-null, which the outside-zone observer
     * ensures before it adds the location.
     */
    private void fetchDeliveryLocationIdSuccess(int deliveryLocationId) {
        mCurrentExistingDeliveryAddress.setDeliveryLocationId(deliveryLocationId);
        AppSettings.getInstance().setCurrentAddress(mCurrentExistingDeliveryAddress);
        AppConfigDTO config = AppSettings.getInstance().getAppConfig();
        // The menu opens only when a config exists and its list-screen flag is explicitly false. A
        // null config or a null flag leads to the restaurant list.
        boolean isMenuDisplay = config != null && config.getDisplayDeliveryRestaurantListScreen() != null && !config.getDisplayDeliveryRestaurantListScreen();
        if (isMenuDisplay) {
            openMenuRestaurantFragment(mCurrentExistingDeliveryAddress);
        } else {
            openRestaurantDeliveryFragment(mCurrentExistingDeliveryAddress);
        }
    }

    private void onDeliveryAddressFound(WelvitecAddress welvitecAddress) {

        if (welvitecAddress.getThoroughfare() == null) {
            // An address without a street is treated as not found, and the camera returns to the last position.
            mNeedAutoReturnMap = true;
            onAddressNotFound();
            // The flag is reset at once so that later failures clear mCurrentAddress instead of
            // moving the camera.
            mNeedAutoReturnMap = false;
            return;
        }

        mCurrentAddress = getGoogleAddressFromWelvitecAddress(welvitecAddress);
        updateDeliveryAddressDescription(welvitecAddress);
    }

    /**
     * Builds an Android Address with the English locale. Latitude and longitude are copied only
     * when present, so an address without coordinates has neither set.
     */
    private Address getGoogleAddressFromWelvitecAddress(WelvitecAddress welvitecAddress) {

        Address newAddress = new Address(Locale.ENGLISH);
        newAddress.setThoroughfare(welvitecAddress.getThoroughfare());
        newAddress.setLocality(welvitecAddress.getLocality());
        newAddress.setSubAdminArea(welvitecAddress.getSubAdminArea());
        newAddress.setSubThoroughfare(welvitecAddress.getSubThoroughfare());
        if (welvitecAddress.getLatitude() != null)
            newAddress.setLatitude(welvitecAddress.getLatitude());
        if (welvitecAddress.getLongitude() != null)
            newAddress.setLongitude(welvitecAddress.getLongitude());
        return newAddress;
    }

    /**
     * Straight-line distance, used both for screen pixels and for raw degrees. For example, (0,0)
     * to (3,4) gives 5.
     */
    private static double getDistance(double x1, double y1, double x2, double y2) {
        double deltaX = x2 - x1;
        double deltaY = y2 - y1;
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Lets the map draw under a transparent toolbar, then sets the pickup label to match the
     * config.
     */
    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mNavigationHandler.setToolbarMode(NavigationHandler.ToolbarMode.OVERLAP);
        mToolbar.setBackgroundResource(android.R.color.transparent);
        mToolbar.setLongClickable(true);
        updateCollectButtonText();
    }

    /**
     * Chooses the label from two flags, with null treated as false: dine-in and pickup give
     * Collect_DineIn, dine-in alone gives Dine_In, and any other case, including a missing config,
     * gives Collect.
     */
    private void updateCollectButtonText() {
        AppConfigDTO config = AppSettings.getInstance().getAppConfig();
        if (config == null) {
            Log.e("", "server's config from settings is null");
            binding.pickupHereButton.setText(getResources().getString(R.string.Collect));
            return;
        }
        boolean isDineInEnabled = config.getDineInEnabled() == null ? false : config.getDineInEnabled();
        boolean isPickupEnabled = config.getPickupEnabled() == null ? false : config.getPickupEnabled();
        String pickupText = isDineInEnabled && isPickupEnabled ?
                getResources().getString(R.string.Collect_DineIn) :
                (isDineInEnabled && !isPickupEnabled ? getResources().getString(R.string.Dine_In) : getResources().getString(R.string.Collect));
        binding.pickupHereButton.setText(pickupText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentMapBinding.inflate(inflater, container, false);
        EventTrackerUtils.logOpenMapScreen();
        if (savedInstanceState != null) {
            // -1 is the default when nothing was saved. If the id is not in the current list yet,
            // it is kept in mPreviousCurrentDeliveryId so that a later list load can restore the
            // selection.
            int deliveryLocationID = savedInstanceState.getInt(ARG_SAVE_INSTANCE_CURRENT_DELIVERY_ID, -1);
            if (deliveryLocationID >= 0) {
                mCurrentExistingDeliveryAddress = findAddressById(deliveryLocationID);
                if (mCurrentExistingDeliveryAddress == null) {
                    mPreviousCurrentDeliveryId = deliveryLocationID;
                }
            }
        }
        attachToActivity();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each button passes the current selection state to the view model, which decides the
        // screen to open and reports back through the observers registered in onCreate.
        RxUtils.click(binding.deliverHereButton, unused -> mapViewModel.onDeliverHereClicked(mIsMarkerOutsideDeliveryZone, mCurrentExistingDeliveryAddress, mCurrentAddress));
        RxUtils.click(binding.pickupHereButton, unused -> mapViewModel.onPickupClicked());
        RxUtils.click(binding.editDeliveryAddress, unused -> onEditDeliveryAddressClicked());
        RxUtils.click(binding.emptyViewEditAddress, unused -> mapViewModel.onEditAddressClicked(mIsMarkerOutsideDeliveryZone));
        RxUtils.click(binding.myPosition, unused -> mapViewModel.moveToCurrentPosition());
    }

    /**
     * Moves to the fixed Dublin coordinates and stops auto-follow, so later location updates leave
     * the camera there.
     */
    private void moveCameraToDublinLocation(View v) throws Exception {
        moveCameraToPosition(new LatLng(AppSettings.DUBLIN_LOCATION_STUB.getLatitude(), AppSettings.DUBLIN_LOCATION_STUB.getLongitude()));
        mChangePositionAutomatically = false;
    }

    @Override
    protected void mapViews(View v) {
        super.mapViews(v);
        tintBackgroundColor(getActivity(), binding.flags.getBackground(), R.color.primary);
    }

    @Override
    protected void initActions(Bundle savedInstanceState) {
        // The map loads asynchronously. Until onMapReady runs, mMap is null and the methods that
        // use it skip their map work.
        mGeoCoder = new Geocoder(getActivity(), Locale.ENGLISH);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);

        binding.mapTouchWrapper.setWrapperTouchListener(event -> {
            switch (event) {
                // Dragging hides the controls. mDragging stops the camera listener from geocoding
                // while the finger is down.
                case MotionEvent.ACTION_DOWN:
                    mDragging = true;
                    setVisibilityControls(View.GONE);
                    break;
                // On release, a selected saved address just shows its controls again. Otherwise
                // the settled camera target is reverse-geocoded.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                    mDragging = false;
                    if (mInDeliveryAddress && mCurrentExistingDeliveryAddress != null) {
                        setVisibilityControls(View.VISIBLE);
                    } else {
                        requestUpdateAddress();
                    }
                    break;
                // With a saved address selected, moving far enough from it on screen drops the
                // selection. Any other drag turns off auto-follow so location updates stop pulling
                // the camera back.
                case MotionEvent.ACTION_MOVE:
                    if (mInDeliveryAddress && mCurrentExistingDeliveryAddress != null && mMap.getCameraPosition().target != null) {
                        Point currentPos = mMap.getProjection().toScreenLocation(mMap.getCameraPosition().target);
                        Point deliveryPoint = mMap.getProjection().toScreenLocation(new LatLng(mCurrentExistingDeliveryAddress.getCoordinates().getLatitude(), mCurrentExistingDeliveryAddress.getCoordinates().getLongitude()));
                        verifyDistanceBetweenCurrentAndDeliveryLocation(currentPos.x, currentPos.y, deliveryPoint.x, deliveryPoint.y);
                    } else {
                        mChangePositionAutomatically = false;
                    }
                    break;
                default: // NO-OP;
            }
        });

        // The saved-address badge stays hidden until an address is selected.
        setVisibilityViewIsSavedAddress(View.INVISIBLE);
        // Arguments are read once and then cleared, so a later call finds them empty and does not
        // overwrite the list or the selection again.
        if (getArguments() != null && !getArguments().isEmpty()) {
            mAnimateCameraInFirstOpen = getArguments().getBoolean(ARG_ANIMATE_FIRST_OPEN_MAP, false);
            if (getArguments().getString(ARG_LIST_DELIVERY_ADDRESSES) != null && !getArguments().getString(ARG_LIST_DELIVERY_ADDRESSES).isEmpty()) {
                Type type = new TypeToken<List<DeliveryAddressDto>>() {
                }.getType();
                List<DeliveryAddressDto> listDeliveryAddresses = new Gson().fromJson(getArguments().getString(ARG_LIST_DELIVERY_ADDRESSES), type);
                deliveryAddressViewModel.setList(listDeliveryAddresses);
            }
            // The default of 0 means no address to restore.
            mPreviousCurrentDeliveryId = getArguments().getInt(ARG_CURRENT_DELIVERY_ID, 0);
            getArguments().clear();
        }

        Animation animationTop = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_top);
        binding.logo.startAnimation(animationTop);

        redrawByConfig();

        // Dims the address text while it is pressed. Returning false leaves the event unconsumed,
        // so the click handler still runs.
        binding.emptyViewEditAddress.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    binding.addressTextView.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    binding.addressTextView.setAlpha(1f);
                    break;
            }
            return false;
        });
    }

    /**
     * A null or false flag hides the matching button. Without a config both buttons stay visible.
     */
    private void redrawByConfig() {
        AppConfigDTO config = AppSettings.getInstance().getAppConfig();
        if (config == null) {
            return;
        }
        if (config.getPickupEnabled() == null || !config.getPickupEnabled()) {
            binding.pickupHereButton.setVisibility(View.GONE);
        }
        if (config.getDeliveryEnabled() == null || !config.getDeliveryEnabled()) {
            binding.deliverHereButton.setVisibility(View.GONE);
        }
    }

    /**
     * The selected id is captured before the map check, so it is kept even when the map is not
     * ready yet. The map is then cleared and every marker redrawn except the selected one. Each
     * marker's snippet holds its id as text, which the marker click listener parses back.
     */
    private void setExistingDeliveryAddressesOnMap() {
        if (mCurrentExistingDeliveryAddress != null && mCurrentExistingDeliveryAddress.getDeliveryLocationId() != null)
            mPreviousCurrentDeliveryId = mCurrentExistingDeliveryAddress.getDeliveryLocationId();
        if (mMap == null) {
            return;
        }
        mMap.clear();
        for (DeliveryAddressDto deliveryAddressDto : deliveryAddressViewModel.getAddressList()) {
            if (mPreviousCurrentDeliveryId > 0 && mPreviousCurrentDeliveryId == deliveryAddressDto.getDeliveryLocationId()) {
                continue;
            }
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(deliveryAddressDto.getCoordinates().getLatitude(), deliveryAddressDto.getCoordinates().getLongitude()))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                    .anchor(0.5f, 1.0f)
                    .snippet("" + deliveryAddressDto.getDeliveryLocationId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the deliver button text from the last zone check and starts location updates,
        // which onPause stops.
        animateLogo();
        onMarkerPositionChanged();
        mapViewModel.startLocationUpdates();
    }

    private void animateLogo() {
        Animation animationTop = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_top);
        binding.logo.startAnimation(animationTop);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id is saved only when one exists. Otherwise onCreateView reads the default of -1 and
        // restores nothing.
        if (mCurrentExistingDeliveryAddress != null && mCurrentExistingDeliveryAddress.getDeliveryLocationId() != null)
            outState.putInt(ARG_SAVE_INSTANCE_CURRENT_DELIVERY_ID, mCurrentExistingDeliveryAddress.getDeliveryLocationId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Both values are in pixels and truncated to int. With a 50 px threshold, a 60 px gap drops
     * the saved selection, while 40 px keeps it.
     */
    private void verifyDistanceBetweenCurrentAndDeliveryLocation(int x1, int y1, int x2, int y2) {
        int distance = (int) getDistance(x1, y1, x2, y2);
        if (distance < (int) getResources().getDimension(R.dimen.max_Distance_Current_And_Delivery_Adress)) {
            return;
        }
        loseExistingDeliveryPlace();
    }

    private void moveToCurrentPosition(LatLng currentPosition) {
        loseExistingDeliveryPlace();
        mAutoSelectPlace = true;
        zoomInToPosition(currentPosition);
        mChangePositionAutomatically = true;
    }

    /**
     * Selects the first saved address within distance metres and then stops looking. It is made
     * current, the markers are redrawn without it, and the camera animates to it, because the flag
     * is set just for this move. Clearing the flag afterwards covers the case where the map is not
     * ready and the move did not reset it.
     */
    private void autoSelectPosition(Location location, float distance) {
        final List<DeliveryAddressDto> listDeliveryAddresses = deliveryAddressViewModel.getAddressList();
        for (DeliveryAddressDto deliveryAddressDto : listDeliveryAddresses) {
            if (location.distanceTo(deliveryAddressDto.getLocation()) <= distance) {
                setThisAddressIsCurrent(deliveryAddressDto);
                setExistingDeliveryAddressesOnMap();
                mAnimateCameraInFirstOpen = true;
                moveCameraToPosition(deliveryAddressDto.getLatLng());
                mAnimateCameraInFirstOpen = false;
                // An address flagged for auto-select skips the map and opens the menu or the
                // restaurant list, using the same config rule as fetchDeliveryLocationIdSuccess.
                if (deliveryAddressDto.getAutoSelectThisLocation() != null && deliveryAddressDto.getAutoSelectThisLocation()) {
                    if (AppSettings.getInstance().getAppConfig() != null
                            && AppSettings.getInstance().getAppConfig().getDisplayDeliveryRestaurantListScreen() != null
                            && !AppSettings.getInstance().getAppConfig().getDisplayDeliveryRestaurantListScreen()) {
                        openMenuRestaurantFragment(deliveryAddressDto);
                    } else {
                        openRestaurantDeliveryFragment(deliveryAddressDto);
                    }
                }
                break;
            }
        }
    }

    /**
     * Changes the given object in place and returns that same object.
     */
    private DeliveryAddressDto fixAddressForOutsideDelivery(DeliveryAddressDto deliveryAddressDto) {

        // Empty fields are filled with "-" so the address outside the delivery zone can still be saved.
        if (TextUtils.isEmpty(deliveryAddressDto.getAddressString())) {
            deliveryAddressDto.setAddressString("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getBuilding())) {
            deliveryAddressDto.setBuilding("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getStreet())) {
            deliveryAddressDto.setStreet("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getTown())) {
            deliveryAddressDto.setTown("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getPostCode())) {
            deliveryAddressDto.setPostCode("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getFullAddressJson())) {
            deliveryAddressDto.setFullAddressJson("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getDeliveryInstructions())) {
            deliveryAddressDto.setDeliveryInstructions("-");
        }

        return deliveryAddressDto;
    }

    /**
     * Requires a non-null street, because an empty one is checked with isEmpty. The address is
     * also published as the app-wide current address.
     */
    public void setThisAddressIsCurrent(DeliveryAddressDto deliveryAddressDto) {
        mInDeliveryAddress = true;
        mCurrentExistingDeliveryAddress = deliveryAddressDto;
        String str = deliveryAddressDto.getStreet();
        if (str.isEmpty()) {
            setAddressToTextView(getString(R.string.Unknown_Place));
        } else {
            setAddressToTextView(str);
        }
        setVisibilityControls(View.VISIBLE);
        setVisibilityViewIsSavedAddress(View.VISIBLE);

        /**
         * in current position map will not change automatically
         */
        mChangePositionAutomatically = false;
        AppSettings.getInstance().setCurrentAddress(deliveryAddressDto);
    }

    /**
     * The id is reset to 0 before the redraw, so the formerly selected address gets its marker
     * back.
     */
    private void loseExistingDeliveryPlace() {
        mInDeliveryAddress = false;
        mCurrentExistingDeliveryAddress = null;
        mPreviousCurrentDeliveryId = 0;
        setVisibilityViewIsSavedAddress(View.INVISIBLE);
        setExistingDeliveryAddressesOnMap();
        AppSettings.getInstance().setCurrentAddress(null);
    }

    /**
     * Street, town, state and postcode come from mCurrentAddress, and the coordinates come from
     * the argument. Every call in this class passes mCurrentAddress, so both sources are the same
     * object.
     */
    public DeliveryAddressDto generateCurrentDeliveryAddress(Address address) {
        DeliveryAddressDto deliveryAddressDto = new DeliveryAddressDto();
        deliveryAddressDto.setStreet(AddressExtensionKt.getFullStreet(mCurrentAddress));
        deliveryAddressDto.setTown(mCurrentAddress.getLocality());
        deliveryAddressDto.setState(mCurrentAddress.getSubAdminArea());
        deliveryAddressDto.setPostCode(mCurrentAddress.getPostalCode());
        deliveryAddressDto.setCoordinates(address.getLatitude(), address.getLongitude());
        return deliveryAddressDto;
    }

    /**
     * Returns null for null input. The postcode is not copied.
     */
    protected Address generateAddressFromDeliveryModel(DeliveryAddressDto deliveryAddressDto) {
        if (deliveryAddressDto == null) {
            return null;
        }
        Address address = new Address(Locale.ENGLISH);
        address.setThoroughfare(deliveryAddressDto.getStreet());
        address.setLocality(deliveryAddressDto.getTown());
        address.setSubAdminArea(deliveryAddressDto.getState());
        address.setLatitude(deliveryAddressDto.getCoordinates().getLatitude());
        address.setLongitude(deliveryAddressDto.getCoordinates().getLongitude());
        return address;
    }

    /**
     * Holds only the camera coordinates, and no coordinates at all while the map is not ready.
     */
    private DeliveryAddressDto generateEmptyDeliveryAddress() {
        DeliveryAddressDto deliveryAddressDto = new DeliveryAddressDto();
        if (mMap != null && mMap.getCameraPosition() != null && mMap.getCameraPosition().target != null) {
            deliveryAddressDto.setCoordinates(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
        }
        return deliveryAddressDto;
    }

    /**
     * The address travels as JSON under "deliveryAddress". The pin position is the camera target,
     * sent when the map is ready.
     */
    private void openDeliveryFragment(DeliveryAddressDto deliveryAddressDto, boolean createNewAddress) {
        Bundle bundle = new Bundle();
        if (deliveryAddressDto != null) {
            bundle.putString("deliveryAddress", new Gson().toJson(deliveryAddressDto));
        }
        bundle.putBoolean("create_new_address", createNewAddress);
        if (mMap != null && mMap.getCameraPosition() != null) {
            LatLng deviceLatLng = mMap.getCameraPosition().target;
            if (deviceLatLng != null) {
                bundle.putDouble("pin_latitude", deviceLatLng.latitude);
                bundle.putDouble("pin_longitude", deviceLatLng.longitude);
            }
        }
        mNavigationHandler.openFragment(DeliveryAddressFragment.class, bundle);
        previousOpened = DELIVERY_OPEN;
        PreferencesUtils.saveIsDelivery(getActivity(), true);
    }

    private void openRestaurantDeliveryFragment(DeliveryAddressDto deliveryAddressDto) {
        resetCuisineFilter();
        mNavigationHandler.openFragment(RestaurantsFragment.newInstance(deliveryAddressDto, DeliveryType.DELIVERY_TYPE.getType()));
    }

    /**
     * The order type and the JSON address go into the bundle. MainActivity, when it is the host,
     * starts loading restaurants for the address before the menu opens.
     */
    private void openMenuRestaurantFragment(DeliveryAddressDto deliveryAddressDto) {
        Bundle bundle = new Bundle();
        bundle.putInt("restaurant_type", deliveryAddressDto.getOrderType());

        String addressString = new Gson().toJson(deliveryAddressDto);
        bundle.putString("address", addressString);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).loadRestaurantsByAddress(deliveryAddressDto);
        }

        mNavigationHandler.openFragment(MenuFragment.class, bundle);
    }

    private void openRestaurantPickupFragment(DeliveryAddressDto deliveryAddressDto) {
        resetCuisineFilter();
        mNavigationHandler.openFragment(RestaurantsFragment.newInstance(deliveryAddressDto, DeliveryType.PICKUP_TYPE.getType()));
    }

    /**
     * Clears the activity-scoped cuisine filter so that the restaurant list opens unfiltered.
     */
    private void resetCuisineFilter() {
        CuisineTypeViewModel viewModel = ViewModelProviders.of(getActivity()).get(CuisineTypeViewModel.class);
        viewModel.getLiveData().setValue(null);
    }

    protected void setVisibilityControls(int visibility) {
        setViewVisibleWithAnim(binding.deliverHereButton, visibility);
        setViewVisibleWithAnim(binding.pickupHereButton, visibility);
        setViewVisibleWithAnim(binding.labelShadowImageView, visibility);
        setViewVisibleWithAnim(binding.labelLayout, visibility);
    }

    /**
     * Only alpha is animated, over 200 ms. The View's visibility property is never changed, so a
     * hidden control keeps its layout space.
     */
    private void setViewVisibleWithAnim(View view, int visibility) {
        if (view == null) {
            return;
        }
        float alpha = visibility == View.VISIBLE ? 1 : 0;
        view.animate().alpha(alpha).setDuration(200).start();
    }

    protected void setVisibilityViewIsSavedAddress(int visibility) {
        binding.imgIsSavedDelivery.setVisibility(visibility);
    }

    /**
     * The my-position button is disabled and shows an empty icon while no location is available.
     */
    private void setModeImageAvailableGPS(boolean mode) {
        if (mode) {
            binding.myPosition.setImageResource(R.drawable.selector_my_position);
        } else {
            binding.myPosition.setImageResource(R.drawable.ic_my_position_empty);
        }
        binding.myPosition.setEnabled(mode);
    }

    /**
     * Animates to street-level zoom 18. The controls stay hidden until a geocoding result shows
     * them again.
     */
    private void zoomInToPosition(LatLng currentLocation) {
        if (currentLocation == null) {
            return;
        }
        setVisibilityControls(View.GONE);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLocation)
                .zoom(18)
                .build();
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Keeps the zoom the user last used, stored by the camera listener. Only the animated path
     * tells the view model when the camera has finished moving.
     */
    private void moveCameraToPosition(LatLng currentLocation) {
        if (currentLocation == null) {
            return;
        }
        setVisibilityControls(View.GONE);
        if (mMap != null) {
            // animate only when requested once, otherwise move the camera immediately
            if (mAnimateCameraInFirstOpen) {
                mAnimateCameraInFirstOpen = false;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        currentLocation, AppSettings.getInstance().getCurrentZoomMap()), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mapViewModel.onCameraFinishMoved(mChangePositionAutomatically, mInDeliveryAddress);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                CameraPosition cameraPosition = new CameraPosition.Builder().
                        zoom(AppSettings.getInstance().getCurrentZoomMap()).
                        target(currentLocation).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // The blue my-location dot is shown only when fine location permission is granted. The
        // built-in button is always hidden in favour of the layout's own button.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        //Take auto select existing Place
        if (!deliveryAddressViewModel.isEmpty()) {
            for (DeliveryAddressDto deliveryAddressDto : deliveryAddressViewModel.getAddressList()) {
                if (Boolean.TRUE.equals(deliveryAddressDto.getAutoSelectThisLocation())) {
                    mCurrentExistingDeliveryAddress = deliveryAddressDto;
                    break;
                }
            }
        }

        // The listener is set before the camera moves below, so those moves also update the stored
        // zoom and location.
        mMap.setOnCameraChangeListener(mCameraChangeListener);

        if (mCurrentExistingDeliveryAddress != null) {
            mCurrentAddress = generateAddressFromDeliveryModel(mCurrentExistingDeliveryAddress);
            moveCameraToPosition(new LatLng(mCurrentExistingDeliveryAddress.getCoordinates().getLatitude(), mCurrentExistingDeliveryAddress.getCoordinates().getLongitude()));
            setThisAddressIsCurrent(mCurrentExistingDeliveryAddress);
            setVisibilityControls(View.VISIBLE);
        } else {
            LatLng location = AppSettings.getInstance().getLastLocation();
            if (location == null) {
                // With neither a saved address nor a last location, the camera stays where the map
                // starts and the event is reported to Sentry.
                Sentry.captureMessage("Location Not Found in Splash Activity", SentryLevel.ERROR);
            } else {
                moveCameraToPosition(location);
            }
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The snippet carries the address id written in setExistingDeliveryAddressesOnMap.
                // Returning false lets the map run its default marker-click behaviour as well.
                String addressId = marker.getSnippet();
                DeliveryAddressDto deliveryAddressDto = findAddressById(Integer.parseInt(addressId));
                if (deliveryAddressDto != null) {
                    setThisAddressIsCurrent(deliveryAddressDto);
                }
                previousOpened = DELIVERY_OPEN;
                PreferencesUtils.saveIsDelivery(getActivity(), true);
                setExistingDeliveryAddressesOnMap();
                return false;
            }
        });


        // Marker drawing that was skipped earlier for lack of a map happens now.
        setExistingDeliveryAddressesOnMap();
    }

    public void setAddressToTextView(String address) {
        // Ellipsizing is off while the text size is being fitted, so the full string is measured.
        // Middle ellipsis is applied only afterwards.
        binding.addressTextView.setEllipsize(null);
        DecreaseTextSize.decreaseTextSize(getActivity().getResources().getDimension(R.dimen.max_Address_Height),
                getActivity().getResources().getDimension(R.dimen.min_Address_Height),
                getActivity().getResources().getDimension(R.dimen.step_Address_Height),
                binding.addressTextView, address);
        binding.addressTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        binding.addressTextView.setText(address);
    }

    /**
     * Linear scan that returns the first address whose id equals the argument, or null when none
     * matches.
     */
    public DeliveryAddressDto findAddressById(Integer deliveryLocationId) {
        for (DeliveryAddressDto deliveryAddressDto : deliveryAddressViewModel.getAddressList()) {
            if (deliveryAddressDto.getDeliveryLocationId().equals(deliveryLocationId)) {
                return deliveryAddressDto;
            }
        }
        return null;
    }

    protected void requestUpdateAddress() {
        if (mMap != null && mMap.getCameraPosition() != null) {
            // A geocode is sent only when the camera target has not changed since the last camera
            // change, that is, once the camera has come to rest.
            if (mCurrentLocation.equals(mMap.getCameraPosition().target)) {
                updateAddressFromPosition(mCurrentLocation);
            }
        }
    }

    protected void updateAddressFromPosition(LatLng position) {
        // Without a config the zone is unknown and the marker counts as inside it, as it does
        // before the first check.
        AppConfigDTO config = AppSettings.getInstance().getAppConfig();
        mIsMarkerOutsideDeliveryZone = config != null && config.isOutsideDeliveryZone(position);
        // The button text is refreshed from the new zone result before the lookup, and the target
        // is recorded so that a failed lookup can animate back to it.
        onMarkerPositionChanged();
        mLastLocation = mMap.getCameraPosition().target;
        mapViewModel.getAddressFromCoordinate(position.latitude, position.longitude);
    }

    /**
     * The label reflects the last zone check: Cannot_Deliver when outside the zone, Deliver_Here
     * otherwise.
     */
    private void onMarkerPositionChanged() {
        binding.deliverHereButton.setText(mIsMarkerOutsideDeliveryZone ? R.string.Cannot_Deliver : R.string.Deliver_Here);
    }

    protected void returnCameraPreviousPosition() {
        LatLng newLatLng = mMap.getCameraPosition().target;
        // Compares raw latitude and longitude values. A gap below 1E-6 degrees, for example
        // 0.0000005, counts as no move and skips the animation.
        double distance = getDistance(mLastLocation.latitude, mLastLocation.longitude, newLatLng.latitude, newLatLng.longitude);
        if (distance < 1E-6) {
            return;
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLng(mLastLocation));
    }

    /**
     * Always shows Unknown_Place unless a saved address is selected. It then either clears
     * mCurrentAddress or sends the camera back to where the lookup started.
     */
    private void onAddressNotFound() {
        updateDeliveryAddressDescription(null);
        if (!mNeedAutoReturnMap) {
            mCurrentAddress = null;
        } else {
            returnCameraPreviousPosition();
        }
    }

    /**
     * Shows the controls even when a saved address is selected, but leaves that address's text
     * unchanged.
     */
    private void updateDeliveryAddressDescription(WelvitecAddress address) {
        setVisibilityControls(View.VISIBLE);
        if (mInDeliveryAddress) {
            return;
        }
        if (address == null) {
            binding.addressTextView.setText(R.string.Unknown_Place);
        } else {
            setAddressToTextView(AddressExtensionKt.getFullStreet(address));
        }
    }

    /**
     * Same steps as updateDeliveryAddressDescription, for an Android Address.
     */
    protected void updateAddressDescription(Address address) {
        setVisibilityControls(View.VISIBLE);
        if (mInDeliveryAddress) {
            return;
        }
        if (address == null) {
            binding.addressTextView.setText(R.string.Unknown_Place);
        } else {
            setAddressToTextView(AddressExtensionKt.getFullStreet(address));
        }
    }

    /**
     * Runs on every camera change. It stores the zoom, drops a saved selection once the pin has
     * moved far enough away, records the new target as the current and last location, and geocodes
     * unless the user is dragging or a saved address is selected.
     */
    public class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition position) {
            Timber.d("Google Map Camera's position change");
            AppSettings.getInstance().setCurrentZoomMap(position.zoom);
            if (mInDeliveryAddress && mCurrentExistingDeliveryAddress != null && mMap.getCameraPosition().target != null) {
                Point currentPos = mMap.getProjection().toScreenLocation(mMap.getCameraPosition().target);
                Point deliveryPoint = mMap.getProjection().toScreenLocation(new LatLng(mCurrentExistingDeliveryAddress.getCoordinates().getLatitude(), mCurrentExistingDeliveryAddress.getCoordinates().getLongitude()));
                verifyDistanceBetweenCurrentAndDeliveryLocation(currentPos.x, currentPos.y, deliveryPoint.x, deliveryPoint.y);
            }
            if (mHandlerForAddressRequest != null) {
                mHandlerForAddressRequest.removeCallbacksAndMessages(null);
                mHandlerForAddressRequest = null;
            }
            mCurrentLocation = mMap.getCameraPosition().target;
            AppSettings.getInstance().setLastLocation(mCurrentLocation);
            if (!mDragging && !mInDeliveryAddress) {
                requestUpdateAddress();
            }
            // The auto-select request is used up by this change whether or not an address lies
            // within range.
            if (mAutoSelectPlace) {
                Location location = new Location("");
                location.setLongitude(mCurrentLocation.longitude);
                location.setLatitude(mCurrentLocation.latitude);
                autoSelectPosition(location, DEFAULT_ACCURACY);
            }
            mAutoSelectPlace = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapViewModel.stopLocationUpdates();
    }

    /**
     * Updates are stopped here too, so they also end when the view is torn down without onPause
     * running first.
     */
    @Override
    public void onDestroyView() {
        mapViewModel.stopLocationUpdates();
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_map;
    }

    @Override
    protected int getToolbarMenu() {
        return R.menu.drawer_menu_red;
    }
}

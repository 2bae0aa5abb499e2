/*
 * Process-wide settings and session state, reached only through getInstance. The chosen order type
 * and the current address are kept in step: whichever of the two is set last, the address's order
 * type ends up equal to the stored type. The current menu is LiveData, which screens observe and
 * SaveMenuUseCase fills. Only getInstance is synchronized; no other accessor takes a lock.
 */
package ie.welvitec.welvitec_android.model;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;

import ie.welvitec.welvitec_android.dao.model.Restaurant;
import ie.welvitec.welvitec_android.data.dto.app.AppConfigDTO;
import ie.welvitec.welvitec_android.features.addressinternational.domain.util.BuildConfigWrapper;
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto;
import ie.welvitec.welvitec_android.model.net.DeliveryType;

import java.util.List;

/**
 * The app's settings and session state, one instance for the whole app.
 */
public class AppSettings {
    /**
     * public static final fixes only the reference; the Location itself stays mutable, and any
     * change to it is seen everywhere it is used.
     */
    public static final Location DUBLIN_LOCATION_STUB = new Location("");

    static {
        DUBLIN_LOCATION_STUB.setLatitude(53.3498);
        DUBLIN_LOCATION_STUB.setLongitude(-6.2603);
    }

    /**
     * Created lazily on the first getInstance call.
     */
    private static AppSettings instance;

    /**
     * Read from the build configuration once, when the single instance is built.
     */
    private final int whiteLabelId = new BuildConfigWrapper().getWLID();
    private final DeveloperOptions developerOptions = new DeveloperOptions();
    /**
     * Holds no value until SaveMenuUseCase sets one, so observers receive nothing before then.
     */
    private final MutableLiveData<List<Restaurant>> currentMenu = new MutableLiveData<>();
    // Dublin until the first location fix arrives
    private LatLng lastLocation = new LatLng(DUBLIN_LOCATION_STUB.getLatitude(), DUBLIN_LOCATION_STUB.getLongitude());
    /**
     * Null until an address is chosen, so callers of getCurrentAddress must handle null.
     */
    private DeliveryAddressDto currentAddress;
    private AppConfigDTO appConfig;
    private String cookie = "";
    private float mCurrentZoomMap = 16f;
    /**
     * Starts as delivery (2), matching the default in DeliveryAddressDto.
     */
    private int orderType = DeliveryType.DELIVERY_TYPE.getType();

    /**
     * synchronized ensures that concurrent first calls create only one instance.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Without a config there is no boundary, so every point is within it.
     */
    public boolean isWithinAppBoundary(LatLng latLng) {
        return appConfig == null || appConfig.isWithinAppBoundary(latLng);
    }

    public int getWhiteLabelId() {
        return whiteLabelId;
    }

    public DeveloperOptions getDeveloperOptions() {
        return developerOptions;
    }

    /**
     * The restaurants of the current menu, as SaveMenuUseCase saved them.
     */
    public MutableLiveData<List<Restaurant>> getCurrentMenu() {
        // Writers must use setValue on the main thread or postValue from other threads, because
        // LiveData's setValue throws off the main thread.
        return currentMenu;
    }

    public LatLng getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LatLng lastLocation) {
        this.lastLocation = lastLocation;
    }

    public DeliveryAddressDto getCurrentAddress() {
        return currentAddress;
    }

    /**
     * The address takes the order type chosen last.
     */
    public void setCurrentAddress(DeliveryAddressDto currentAddress) {
        this.currentAddress = currentAddress;
        if (currentAddress != null) {
            // Overwrites the address's own order type, so a type that came from the backend is
            // replaced by the one chosen in the app.
            currentAddress.setOrderType(orderType);
        }
    }

    /**
     * Records the chosen order type (see DeliveryType) and applies it to the current address.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
        if (currentAddress != null) {
            // Keeps the current address in step. A later setCurrentAddress applies this stored
            // type to the new address as well.
            currentAddress.setOrderType(orderType);
        }
    }

    public AppConfigDTO getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigDTO appConfig) {
        this.appConfig = appConfig;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public float getCurrentZoomMap() {
        return mCurrentZoomMap;
    }

    public void setCurrentZoomMap(float currentZoomMap) {
        mCurrentZoomMap = currentZoomMap;
    }
}

/*
 * Turns LocationManager GPS fixes into two LiveData values. startLocationUpdates registers this
 * object as the listener on the main looper, and each fix then replaces lastLocation and sets the
 * flag. stopLocationUpdates unregisters it and clears the flag. DI keeps one instance, so all
 * callers share a single registration.
 */
package ie.welvitec.welvitec_android.data.repository

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ie.welvitec.welvitec_android.data.db.location.LocationEntity

/**
 * Device location from the framework's GPS provider. receivingLocationUpdates turns true with the
 * first fix after start and false on stop; without the location permission nothing is requested.
 */
class LocationRepository(private val context: Context) : LocationListener {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val _receivingLocationUpdates = MutableLiveData(false)
    val receivingLocationUpdates: LiveData<Boolean> = _receivingLocationUpdates

    /**
     * No initial value: lastLocation.value stays null until the first fix.
     */
    private val _lastLocation = MutableLiveData<LocationEntity>()
    val lastLocation: LiveData<LocationEntity> = _lastLocation

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission is checked on each call, so a permission granted later takes effect
            // only when this is called again.
            _receivingLocationUpdates.value = false
            return
        }
        // Asks for at most about one fix per 5000 ms, with no distance threshold. Delivering on
        // the main looper lets onLocationChanged use setValue, which must run on the main thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0f, this, Looper.getMainLooper())
    }

    fun stopLocationUpdates() {
        locationManager.removeUpdates(this)
        _receivingLocationUpdates.value = false
    }

    override fun onLocationChanged(location: Location) {
        _lastLocation.value = LocationEntity(location.latitude, location.longitude)
        _receivingLocationUpdates.value = true
    }

    private companion object {
        const val UPDATE_INTERVAL_MS = 5000L
    }
}

/*
 * Latitude and longitude in degrees, copied from a framework Location.
 */
package ie.welvitec.welvitec_android.data.db.location

class LocationEntity(val latitude: Double, val longitude: Double)

package ie.welvitec.welvitec_android.features.address.view.model

import android.location.Address
import ie.welvitec.welvitec_android.features.map.domain.mapper.WelvitecAddress

/**
 * Number and street, e.g. "12 Main Street"; either part may be missing.
 */
fun WelvitecAddress.getFullStreet(): String = listOfNotNull(subThoroughfare, thoroughfare).joinToString(" ")

fun Address.getFullStreet(): String = listOfNotNull(subThoroughfare, thoroughfare).joinToString(" ")

package ie.welvitec.welvitec_android.common

/**
 * Outcome of a request; message carries the server's error text.
 */
data class Resource(val status: Status, val message: String?)

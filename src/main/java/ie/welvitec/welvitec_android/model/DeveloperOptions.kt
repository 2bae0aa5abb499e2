/*
 * A mutable flag for address internationalisation, off by default; AppSettings holds one instance.
 */
package ie.welvitec.welvitec_android.model

class DeveloperOptions {
    var isAddressInternationalisationEnabled = false
}

/*
 * Returns one hard-coded integer from an instance method, holding no state.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.util

class BuildConfigWrapper {
    fun getWLID(): Int {
        return 17747
    }
}

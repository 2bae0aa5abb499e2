/*
 * Gives the JVM default locale, read again on every call.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.util

import java.util.Locale

class LocaleWrapper {
    fun getLocale(): Locale = Locale.getDefault()
}

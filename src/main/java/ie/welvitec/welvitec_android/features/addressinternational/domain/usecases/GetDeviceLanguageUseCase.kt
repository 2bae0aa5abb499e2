/*
 * Reads the language code of the JVM default locale through an injected LocaleWrapper, which can
 * be replaced to supply another locale.
 */
package ie.welvitec.welvitec_android.features.addressinternational.domain.usecases

import ie.welvitec.welvitec_android.features.addressinternational.domain.util.LocaleWrapper

class GetDeviceLanguageUseCase(private val localeWrapper: LocaleWrapper) {
    /**
     * The device's language code, e.g. "en".
     */
    operator fun invoke(): String = localeWrapper.getLocale().language
}

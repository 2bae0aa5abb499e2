package ie.welvitec.welvitec_android.util

import android.content.Context

class LanguageSelectHelper(private val context: Context) {
    /**
     * The language of the app's configuration, e.g. "en".
     */
    @Suppress("DEPRECATION") // locales needs API 24; locale is there from API 1
    fun getLanguageHeader(): String = context.resources.configuration.locale.language
}

package ie.welvitec.welvitec_android.util

import android.content.Context

class LanguageSelectHelper(private val context: Context) {
    /**
     * The language of the app's configuration, e.g. "en".
     */
    fun getLanguageHeader(): String = context.resources.configuration.locales[0].language
}

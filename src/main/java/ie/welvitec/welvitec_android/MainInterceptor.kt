/*
 * Rewrites each outgoing OkHttp request, then passes it down the chain. Unless the host is
 * maps.googleapis.com, it appends DeviceId and wlid query parameters to the URL. It always sets a
 * JSON Content-Type, a User-Agent built from a string resource, the stored cookie and a language
 * header. Cookie and white label id come from the AppSettings singleton on every call, so changes
 * there reach the next request.
 */
package ie.welvitec.welvitec_android

import android.content.Context
import android.os.Build
import android.provider.Settings

import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.util.LanguageSelectHelper

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MainInterceptor(val context: Context) : Interceptor, KoinComponent {

    private val HEADER_COOKIE = "Cookie"
    private val HEADER_USER_AGENT = "User-Agent"
    private val HEADER_ACCEPT_JSON = "application/json"
    private val HEADER_CONTENT_TYPE = "Content-Type"
    private val QUERY_DEVICE_ID = "DeviceId"
    private val WELVITEC_LANGUAGE = "Welvitec-Language"
    private val WLID = "wlid"

    /**
     * Koin resolves this lazily on first access, so LanguageSelectHelper must be registered before
     * the first request passes through.
     */
    private val languageSelectHelper: LanguageSelectHelper by inject()

    private val currentLocale: String
        get() = languageSelectHelper.getLanguageHeader()

    /**
     * Read from the secure settings ANDROID_ID on each request and never cached here.
     */
    private val deviceId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        val builder = request.url.newBuilder()

        if (request.url.host != "maps.googleapis.com") { // Google Maps API requests get no device id or white label id
            builder.addQueryParameter(QUERY_DEVICE_ID, deviceId)
            // addQueryParameter appends rather than replaces, so a URL that already carries wlid
            // ends up with two.
            builder.addQueryParameter(WLID, AppSettings.getInstance().whiteLabelId.toString())
        }

        val url = builder.build()
        // Content-Type and User-Agent are removed first so each ends with one value; Cookie and
        // Welvitec-Language are only added, keeping any value already present.
        val newRequest = request.newBuilder()
                .removeHeader(HEADER_CONTENT_TYPE)
                .addHeader(HEADER_CONTENT_TYPE, HEADER_ACCEPT_JSON)
                .removeHeader(HEADER_USER_AGENT)
                .addHeader(HEADER_USER_AGENT, generateUserAgent())
                .addHeader(HEADER_COOKIE, AppSettings.getInstance().cookie)
                .addHeader(WELVITEC_LANGUAGE, currentLocale)
                .url(url)
                .build()

        return chain.proceed(newRequest)
    }

    private fun generateUserAgent(): String {
        val packageName = context.packageName
        val androidVersion = Build.VERSION.RELEASE

        // Fills the User_Agent_Android format with a fixed client name, the package name, a fixed
        // version string and the Android release, then trims leading and trailing characters at or
        // below space.
        return context.resources.getString(
                R.string.User_Agent_Android,
                "welvitec-android", packageName, "1.6.18", androidVersion
        ).trim { it <= ' ' }

    }

}

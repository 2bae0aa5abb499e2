/*
 * Before Koin starts, copies the address_internationalisation_enabled resource into the
 * AppSettings singleton. It then starts Koin with the application context and DI's modules, built
 * on that same instance.
 */
package ie.welvitec.welvitec_android

import android.app.Application
import ie.welvitec.welvitec_android.model.AppSettings
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class WelvitecApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppSettings.getInstance().developerOptions.isAddressInternationalisationEnabled =
            resources.getBoolean(R.bool.address_internationalisation_enabled)
        startKoin {
            androidContext(this@WelvitecApplication)
            modules(DI(AppSettings.getInstance()).modules)
        }
    }
}

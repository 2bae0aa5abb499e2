/*
 * Builds five Koin modules from one AppSettings instance, which WelvitecApplication passes to
 * startKoin. networkModule supplies the shared pieces: Gson, an OkHttpClient carrying
 * MainInterceptor, and three Retrofit services. The other modules reach these by type through
 * get(). A single yields one instance per Koin container, a factory a new one on every resolution,
 * and a viewModel one per ViewModelStoreOwner that survives configuration changes. AppSettings has
 * no definition in these modules, so every consumer receives it from this class, directly or
 * through this@DI.
 */
package ie.welvitec.welvitec_android

import com.google.gson.Gson
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.data.api.AddressRestService
import ie.welvitec.welvitec_android.data.api.GeoCodeRestService
import ie.welvitec.welvitec_android.data.api.WelvitecRestService
import ie.welvitec.welvitec_android.data.repository.AddressRepository
import ie.welvitec.welvitec_android.data.repository.LocationRepository
import ie.welvitec.welvitec_android.data.repository.RestaurantsRepository
import ie.welvitec.welvitec_android.features.addressinternational.domain.mappers.AddressFormElementsMapper
import ie.welvitec.welvitec_android.features.addressinternational.domain.mappers.DeliveryAddressFormMapper
import ie.welvitec.welvitec_android.features.addressinternational.domain.usecases.GetDeliveryAddressFormUseCase
import ie.welvitec.welvitec_android.features.addressinternational.domain.util.LocaleWrapper
import ie.welvitec.welvitec_android.features.addressinternational.view.AddressViewModel
import ie.welvitec.welvitec_android.features.basket.domain.usecases.AgreeOldEnoughToHaveAlcoholUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.ApplyVoucherUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.CalculateTipUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.CheckCurrentMenuVersionUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.CreateOrderUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetChefNotesHintUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetCurrentRestaurantDetailsUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetPaymentAccountUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetPreOrderTimeSlotsUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetShowPreOrderTimesSelectorUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetTipableTotalBasketUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.GetTotalBasketPriceUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.IsChefNotesAllowedUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.SaveMenuUseCase
import ie.welvitec.welvitec_android.features.basket.domain.usecases.UpdateAccountDetailsUseCase
import ie.welvitec.welvitec_android.features.map.domain.mapper.AddressMapper
import ie.welvitec.welvitec_android.features.map.domain.usecases.AddDeliveryLocationUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.CollectionSelectedUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.DeliverySelectedUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.GeoCodeByLocationUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.GetDeliveryAddressUseCase
import ie.welvitec.welvitec_android.features.map.domain.usecases.SaveIsDeliveryUseCase
import ie.welvitec.welvitec_android.features.map.view.DeliveryLocationViewModel
import ie.welvitec.welvitec_android.features.restaurants.mappers.RestaurantDetailListObservableMapper
import ie.welvitec.welvitec_android.features.restaurants.mappers.RestaurantMapper
import ie.welvitec.welvitec_android.features.restaurants.mappers.RestaurantSummaryListObservableMapper
import ie.welvitec.welvitec_android.features.restaurants.usecases.GetPickupRestaurantsUseCase
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.presentation.ProfileDetailPresenter
import ie.welvitec.welvitec_android.util.LanguageSelectHelper
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's Koin modules. The backend's and the geocoder's base URLs are settings
 * (res/values/settings.xml).
 */
class DI(val appSettings: AppSettings) {

    private val networkModule = module {
        single { Gson() }
        single { LanguageSelectHelper(androidContext()) }
        // Every Retrofit built by retrofit() takes this one client, so MainInterceptor runs on
        // geocoder requests as well as backend ones.
        single { OkHttpClient.Builder().addInterceptor(MainInterceptor(androidContext())).build() }
        // Retrofit's builder throws unless the base URL's path ends in '/'. WelvitecRestService
        // paths start with '/', so they resolve from the host root and drop any path in
        // backend_base_url. For example, a base ending in /api/ combined with /app/config loses
        // the /api segment.
        single { retrofit(androidContext().getString(R.string.backend_base_url)).create(WelvitecRestService::class.java) }
        // A second Retrofit instance on the same URL. Both share the client and Gson singles, so
        // only the Retrofit objects themselves are duplicated.
        single { retrofit(androidContext().getString(R.string.backend_base_url)).create(AddressRestService::class.java) }
        // The geocoder path has no leading slash, so it is appended to whatever path
        // geocoder_base_url has.
        single { retrofit(androidContext().getString(R.string.geocoder_base_url)).create(GeoCodeRestService::class.java) }
        single { SchedulerProvider() }
    }

    private val mapModule = module {
        // A single, so every consumer shares one location listener registration and the same pair
        // of LiveData; as a factory each consumer would get its own.
        single { LocationRepository(androidContext()) }
        factory { AddDeliveryLocationUseCase(get()) }
        factory { GeoCodeByLocationUseCase(get()) }
        factory { DeliverySelectedUseCase(appSettings) }
        factory { CollectionSelectedUseCase(appSettings) }
        factory { SaveIsDeliveryUseCase(androidContext()) }
        factory { GetDeliveryAddressUseCase() }
        factory { AddressMapper() }
        // MapViewModelFactory and the other *Factory objects stand where Koin expects a definition
        // lambda. Koin invokes them with the resolving scope each time it builds the instance.
        viewModel(definition = MapViewModelFactory())
        viewModel { DeliveryLocationViewModel(get(), get(), appSettings) }
    }

    private val addressFormModule = module {
        factory { AddressRepository(get(), Dispatchers.IO) }
        factory { AddressFormElementsMapper() }
        factory { DeliveryAddressFormMapper(get()) }
        factory { LocaleWrapper() }
        // Receives this DI instance, and through it appSettings, when Koin runs the definition.
        factory(definition = WhiteLabelIdUseCaseFactory(this@DI))
        factory(definition = DeviceLanguageUseCaseFactory())
        factory { GetDeliveryAddressFormUseCase(get(), get(), get(), get()) }
        viewModel { AddressViewModel(get(), appSettings) }
    }

    private val restaurantsModule = module {
        // A new repository on each resolution; its get() is the WelvitecRestService single, so all
        // repositories share one service.
        factory { RestaurantsRepository(get()) }
        factory { RestaurantMapper() }
        factory { RestaurantDetailListObservableMapper() }
        factory { RestaurantSummaryListObservableMapper() }
        factory(definition = DeliveryRestaurantsUseCaseFactory())
        factory { GetPickupRestaurantsUseCase(get(), get(), get(), get()) }
        factory { SaveMenuUseCase(appSettings) }
        viewModel(definition = RestaurantViewModelFactory(this@DI))
        factory(definition = CaloriesInformationUseCaseFactory(this@DI))
        viewModel(definition = MenuViewModelFactory(this@DI))
        // A factory, so MainActivity's inject() and any other consumer each receive a separate
        // presenter.
        factory { ProfileDetailPresenter(get(), get()) }
    }

    private val basketModule = module {
        // The basket use cases take no constructor arguments; each resolution builds a fresh one.
        factory { GetTotalBasketPriceUseCase() }
        factory { CalculateTipUseCase() }
        factory { GetTipableTotalBasketUseCase() }
        factory { UpdateAccountDetailsUseCase() }
        factory { CheckCurrentMenuVersionUseCase() }
        factory { GetPaymentAccountUseCase() }
        factory { GetCurrentRestaurantDetailsUseCase() }
        factory { AgreeOldEnoughToHaveAlcoholUseCase() }
        factory { CreateOrderUseCase() }
        factory { ApplyVoucherUseCase() }
        factory { IsChefNotesAllowedUseCase() }
        factory { GetChefNotesHintUseCase() }
        factory { GetPreOrderTimeSlotsUseCase() }
        factory { GetShowPreOrderTimesSelectorUseCase() }
        viewModel(definition = BasketViewModelFactory())
    }

    /**
     * WelvitecApplication loads all five together. Koin resolves by type, so a definition in one
     * module can depend on another module's, as the repositories here depend on networkModule's
     * services.
     */
    val modules: List<Module> = listOf(networkModule, mapModule, addressFormModule, restaurantsModule, basketModule)

    /**
     * A Scope extension, so get() inside resolves the OkHttpClient and Gson singles from the
     * container; each call builds a new Retrofit. RxJava2CallAdapterFactory.create() runs calls
     * synchronously on the subscribing thread. Callers such as MainActivity therefore move them
     * off the main thread with subscribeOn.
     */
    private fun Scope.retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(get())
        .addConverterFactory(GsonConverterFactory.create(get()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}

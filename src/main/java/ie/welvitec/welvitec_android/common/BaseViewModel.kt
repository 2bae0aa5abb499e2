package ie.welvitec.welvitec_android.common

import androidx.lifecycle.ViewModel
import com.uber.autodispose.ScopeProvider
import ie.welvitec.welvitec_android.model.AppSettings
import io.reactivex.CompletableSource
import io.reactivex.functions.Consumer
import io.reactivex.subjects.CompletableSubject
import timber.log.Timber

/**
 * Subscriptions made with autoDisposable(this) end when the view model is cleared; the view model
 * is also the error consumer of every subscribe(…, this) and logs the error.
 */
abstract class BaseViewModel(protected val appSettings: AppSettings) : ViewModel(), ScopeProvider, Consumer<Throwable> {

    private val cleared = CompletableSubject.create()

    override fun requestScope(): CompletableSource = cleared

    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
    }

    override fun onCleared() {
        cleared.onComplete()
        super.onCleared()
    }
}

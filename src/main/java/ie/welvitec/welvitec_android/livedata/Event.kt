package ie.welvitec.welvitec_android.livedata

/**
 * One-shot content for LiveData: consume() gives it once, then null.
 */
class Event<out T>(private val content: T) {
    private var consumed = false

    fun consume(): T? {
        if (consumed) {
            return null
        }
        consumed = true
        return content
    }
}

fun <T> T.toEvent(): Event<T> = Event(this)

/*
 * Request states a Resource can report: done, failed or still running.
 */
package ie.welvitec.welvitec_android.common

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}

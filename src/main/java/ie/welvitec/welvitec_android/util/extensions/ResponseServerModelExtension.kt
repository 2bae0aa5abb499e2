/*
 * A response counts as successful when its code is 200 to 299 inclusive.
 */
package ie.welvitec.welvitec_android.util.extensions

import ie.welvitec.welvitec_android.model.net.ResponseServerModel

val ResponseServerModel<*>.isSuccessfulResponse: Boolean
    get() = code in 200..299

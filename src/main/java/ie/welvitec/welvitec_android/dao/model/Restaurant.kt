/*
 * Restaurant value with an id and a name; as a data class, its equality compares both.
 */
package ie.welvitec.welvitec_android.dao.model

data class Restaurant(val id: Int, val name: String)

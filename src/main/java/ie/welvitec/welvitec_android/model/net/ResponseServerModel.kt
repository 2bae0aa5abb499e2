package ie.welvitec.welvitec_android.model.net

import com.google.gson.annotations.SerializedName

/**
 * The backend's envelope: the outcome is in code, not in the HTTP status. developerMessage
 * carries the error text of a failed response.
 */
class ResponseServerModel<T>(
    @SerializedName("Data") val data: T?,
    @SerializedName("Code") val code: Int,
    @SerializedName("DeveloperMessage") val developerMessage: String
)

package cz.syrerio.app.service.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Envelope of every server answer: {"success": bool, "data": T or null, "error": text or null}.
 * The fields are public and read directly.
 */
class ApiResponse<T> : Serializable {

    @JvmField
    @SerializedName("success")
    var success: Boolean = false

    @JvmField
    @SerializedName("data")
    var data: T? = null

    @JvmField
    @SerializedName("error")
    var error: String? = null

}

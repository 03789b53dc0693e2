package cz.syrerio.app.service.model.info

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Plain answer of a server call that returns no data of its own, only a message.
 */
data class Info(
    @field:SerializedName("message") val message: String?
) : Serializable

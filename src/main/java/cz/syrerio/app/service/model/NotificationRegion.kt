package cz.syrerio.app.service.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A region the user has chosen to get notifications for (kept in the preferences).
 */
data class NotificationRegion(
    @field:SerializedName("region") val region: Int,
    @field:SerializedName("regionName") val regionName: String?
) : Serializable

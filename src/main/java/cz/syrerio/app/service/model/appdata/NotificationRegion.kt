package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A region the app offers for notifications. A data class, so lists of regions compare by value.
 */
data class NotificationRegion(
    @field:SerializedName("regionId") val regionId: Int,
    @field:SerializedName("regionName") val regionName: String?
) : Serializable

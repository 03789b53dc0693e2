package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Advertisement or banner. image is a file name in the app's files folder, position is "top",
 * "bottom" or another value for a full-screen ad, duration is in seconds (null = no timer).
 */
data class Advertisement(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("image") val image: String?,
    @field:SerializedName("url") val url: String?,
    @field:SerializedName("position") val position: String,
    @field:SerializedName("visibility") val visibility: Boolean,
    @field:SerializedName("duration") val duration: Int?
) : Serializable

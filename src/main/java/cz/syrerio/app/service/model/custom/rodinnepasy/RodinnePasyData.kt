package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * The verified family pass of the user. region is the region id as text; expires is the server's
 * expiry text (null when the pass must be checked again).
 */
data class RodinnePasyData(
    @field:SerializedName("number") val number: String?,
    @field:SerializedName("region") val region: String?,
    @field:SerializedName("regionName") val regionName: String?,
    @field:SerializedName("expires") val expires: String?,
    @field:SerializedName("validTo") val validTo: Date?
) : Serializable

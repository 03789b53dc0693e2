package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * The verified senior-pass card of the user (from the card check, kept in the preferences).
 * validTo is the end of the card's validity; region is the card holder's region.
 */
data class SeniorPasData(
    @field:SerializedName("number") val number: String,
    @field:SerializedName("fullName") val fullName: String?,
    @field:SerializedName("birthYear") val birthYear: Int?,
    @field:SerializedName("region") val region: Int,
    @field:SerializedName("regionName") val regionName: String?,
    @field:SerializedName("validTo") val validTo: Date?
) : Serializable

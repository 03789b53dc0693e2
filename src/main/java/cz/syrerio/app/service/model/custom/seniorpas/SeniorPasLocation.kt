package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * GPS position of a branch; either value may be missing.
 */
data class SeniorPasLocation(
    @field:SerializedName("lat") val lat: Double?,
    @field:SerializedName("lon") val lon: Double?
) : Serializable

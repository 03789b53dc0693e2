package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An emergency-service (IZS) site: police, fire brigade, ambulance and the like. phone and email
 * are "---" when there is none; lat and lon are 0 when the position is unknown. distance (km from
 * the user) is worked out on the device and is transient.
 */
data class SeniorPasIZS(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("type") val type: String?,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("address") val address: String?,
    @field:SerializedName("city") val city: String?,
    @field:SerializedName("psc") val psc: String?,
    @field:SerializedName("phone") val phone: String,
    @field:SerializedName("email") val email: String,
    @field:SerializedName("lat") val lat: Float,
    @field:SerializedName("lon") val lon: Float
) : Serializable {

    @Transient
    var distance: Float? = null

}

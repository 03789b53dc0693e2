package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A discount a branch gives card holders: value in percent (may be missing) and its description.
 */
data class SeniorPasDiscount(
    @field:SerializedName("value") val value: Float?,
    @field:SerializedName("description") val description: String?
) : Serializable

package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A category of branches (e.g. shops, services).
 */
data class SeniorPasCategory(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String?
) : Serializable

package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A district of a region. toString gives the name, the text a list adapter shows and filters.
 */
data class SeniorPasDistrict(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String?
) : Serializable {

    override fun toString(): String = name ?: ""

}

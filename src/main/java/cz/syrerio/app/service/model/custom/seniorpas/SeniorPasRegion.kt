package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * A region with its districts. toString gives the name, the text a list adapter shows and filters.
 */
data class SeniorPasRegion(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("districts") val districts: ArrayList<SeniorPasDistrict>?
) : Serializable {

    override fun toString(): String = name ?: ""

}

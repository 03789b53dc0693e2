package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * Lists the branch and IZS searches offer: the branch categories and the regions with their
 * districts. It is kept in the preferences until validTo.
 */
data class SeniorPasInfo(
    @field:SerializedName("categories") val categories: ArrayList<SeniorPasCategory>?,
    @field:SerializedName("regions") val regions: ArrayList<SeniorPasRegion>?,
    @field:SerializedName("validTo") val validTo: Date?
) : Serializable

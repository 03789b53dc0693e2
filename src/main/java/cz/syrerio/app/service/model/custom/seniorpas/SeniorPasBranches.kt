package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * The branches of one region (table senior_pas_branches, id = region id). validTo ends the cached
 * copy's validity.
 */
data class SeniorPasBranches(
    @field:SerializedName("id") var id: Int,
    @field:SerializedName("branches") val branches: ArrayList<SeniorPasBranch>?,
    @field:SerializedName("validTo") val validTo: Date?
) : Serializable

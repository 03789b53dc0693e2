package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * The IZS sites of one region (table senior_pas_izs, id = region id). validTo ends the cached
 * copy's validity.
 */
data class SeniorPasIZSList(
    @field:SerializedName("id") var id: Int,
    @field:SerializedName("izs") val izs: ArrayList<SeniorPasIZS>?,
    @field:SerializedName("validTo") val validTo: Date?
) : Serializable

package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * The branches of one region (id = region id, a text). validTo ends the cached copy's validity.
 */
data class RodinnePasyBranches(
    @field:SerializedName("id") var id: String,
    @field:SerializedName("branches") val branches: ArrayList<RodinnePasyBranch>?,
    @field:SerializedName("validTo") val validTo: Date?
) : Serializable

package cz.syrerio.app.service.model.custom.rodinnepasyjmk

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * The branches of one region (id = region id, a text). validTo ends the cached copy's validity.
 */
data class RodinnePasyJmkBranches(
    @field:SerializedName("id") var id: String,
    @field:SerializedName("branches") val branches: ArrayList<RodinnePasyJmkBranch>?,
    @field:SerializedName("validTo") val validTo: Date?
) : Serializable

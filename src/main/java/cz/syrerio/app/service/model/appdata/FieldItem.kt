package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Option of a select or checkbox form field (fieldId).
 */
data class FieldItem(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("fieldId") val fieldId: Int,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("order") val order: Int
) : Serializable

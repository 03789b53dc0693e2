package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Field of a form section. type is one of title, content, text, number, textarea, select and
 * checkbox; name is its label (HTML for content).
 */
data class Field(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("type") val type: String,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("required") val required: Boolean,
    @field:SerializedName("order") val order: Int
) : Serializable

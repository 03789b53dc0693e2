package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A branch that gives family pass holders discounts. Its fields are kept as the server sends them.
 */
data class RodinnePasyBranch(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("description") val description: String?,
    @field:SerializedName("address") val address: String?,
    @field:SerializedName("city") val city: String?,
    @field:SerializedName("phone") val phone: String?,
    @field:SerializedName("email") val email: String?,
    @field:SerializedName("web") val web: String?,
    @field:SerializedName("lat") val lat: Double?,
    @field:SerializedName("lon") val lon: Double?
) : Serializable

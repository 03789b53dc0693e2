package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * A branch (shop, service) that gives card holders discounts. description is HTML; district and
 * category are ids from SeniorPasInfo. distance (km from the user) is worked out on the device and
 * is transient: it is neither sent, cached nor serialized.
 */
data class SeniorPasBranch(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("description") val description: String?,
    @field:SerializedName("address") val address: String?,
    @field:SerializedName("city") val city: String?,
    @field:SerializedName("psc") val psc: String?,
    @field:SerializedName("phone") val phone: String?,
    @field:SerializedName("email") val email: String?,
    @field:SerializedName("web") val web: String?,
    @field:SerializedName("district") val district: Int?,
    @field:SerializedName("category") val category: Int?,
    @field:SerializedName("location") val location: SeniorPasLocation?,
    @field:SerializedName("discounts") val discounts: ArrayList<SeniorPasDiscount>
) : Serializable {

    @Transient
    var distance: Float? = null

}

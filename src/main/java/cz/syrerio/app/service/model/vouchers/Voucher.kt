package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * A voucher. image is a file name on the server; confirmCodeUse asks for the shop's confirm code
 * when it is used; repeatUse lets it be used more than once.
 */
data class Voucher(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("description") val description: String?,
    @field:SerializedName("image") val image: String?,
    @field:SerializedName("validFrom") val validFrom: Date?,
    @field:SerializedName("validTo") val validTo: Date?,
    @field:SerializedName("confirmCodeUse") val confirmCodeUse: Boolean,
    @field:SerializedName("repeatUse") val repeatUse: Boolean
) : Serializable

package cz.syrerio.app.service.model.custom.rodinnepasyjmk

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * The verified JMK family pass of the user. expires is the server's expiry text (null when the
 * pass must be checked again).
 */
data class RodinnePasyJmkData(
    @field:SerializedName("number") val number: String?,
    @field:SerializedName("expires") val expires: String?,
    @field:SerializedName("validTo") val validTo: Date?
) : Serializable

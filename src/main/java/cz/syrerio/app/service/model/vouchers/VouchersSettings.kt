package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * How the vouchers are shown: content is the HTML above the list; confirm asks before a voucher
 * is used.
 */
data class VouchersSettings(
    @field:SerializedName("content") val content: String?,
    @field:SerializedName("bgColor") val bgColor: String?,
    @field:SerializedName("textColor") val textColor: String?,
    @field:SerializedName("showValidTo") val showValidTo: Boolean,
    @field:SerializedName("showDescription") val showDescription: Boolean,
    @field:SerializedName("voucherTitle") val voucherTitle: String?,
    @field:SerializedName("buttonText") val buttonText: String?,
    @field:SerializedName("buttonColor") val buttonColor: String?,
    @field:SerializedName("confirm") val confirm: Boolean
) : Serializable

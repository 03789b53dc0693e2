package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * The vouchers of an app: those valid now, those valid later, and how they are shown.
 */
data class Vouchers(
    @field:SerializedName("vouchers") val vouchers: ArrayList<Voucher>?,
    @field:SerializedName("futureVouchers") val futureVouchers: ArrayList<Voucher>?,
    @field:SerializedName("vouchersSettings") val vouchersSettings: VouchersSettings?
) : Serializable

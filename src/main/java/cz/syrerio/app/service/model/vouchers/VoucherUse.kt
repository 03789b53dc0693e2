package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Result of using a voucher.
 */
data class VoucherUse(
    @field:SerializedName("used") val used: Boolean
) : Serializable

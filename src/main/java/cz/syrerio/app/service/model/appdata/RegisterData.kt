/*
 * Holds sixteen Boolean flags parsed from JSON by Gson, in pairs. There is a plain flag and a
 * matching Required flag for each of eight entries: email, emailAgain, name, phone, birthdate,
 * address, password and passwordAgain.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RegisterData(
    @field:SerializedName("email") val email: Boolean,
    @field:SerializedName("emailRequired") val emailRequired: Boolean,
    @field:SerializedName("emailAgain") val emailAgain: Boolean,
    @field:SerializedName("emailAgainRequired") val emailAgainRequired: Boolean,
    @field:SerializedName("name") val name: Boolean,
    @field:SerializedName("nameRequired") val nameRequired: Boolean,
    @field:SerializedName("phone") val phone: Boolean,
    @field:SerializedName("phoneRequired") val phoneRequired: Boolean,
    @field:SerializedName("birthdate") val birthdate: Boolean,
    @field:SerializedName("birthdateRequired") val birthdateRequired: Boolean,
    @field:SerializedName("address") val address: Boolean,
    @field:SerializedName("addressRequired") val addressRequired: Boolean,
    @field:SerializedName("password") val password: Boolean,
    @field:SerializedName("passwordRequired") val passwordRequired: Boolean,
    @field:SerializedName("passwordAgain") val passwordAgain: Boolean,
    @field:SerializedName("passwordAgainRequired") val passwordAgainRequired: Boolean
) :Serializable

/*
 * User record that Gson maps from JSON, with each property read from the key in its
 * SerializedName, and that is Serializable so Java serialization can carry it.
 */
package cz.syrerio.app.service.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * nearbyUsers nests further AppUser objects, so one record can hold a tree of users; id overrides
 * a member of Data.
 */
data class AppUser(
    @SerializedName("id")
    override val id: Int,

    @SerializedName("email")
    val email: String,

    @SerializedName("name")
    val name: String?,

    @SerializedName("phone")
    val phone: String?,

    @SerializedName("birthdate")
    val birthdate: String?,

    @SerializedName("address")
    val address: String?,

    @SerializedName("discount")
    val discount: Int,

    @SerializedName("currentLatitude")
    val currentLatitude: Float?,

    @SerializedName("currentLongitude")
    val currentLongitude: Float?,

    @SerializedName("distanceFromUser")
    val distanceFromUser: Int?,

    @SerializedName("active")
    val active: Boolean,

    @SerializedName("nearbyUsers")
    val nearbyUsers: ArrayList<AppUser>?,

    @SerializedName("paymentLink")
    val paymentLink: String?
) : Data(), Serializable

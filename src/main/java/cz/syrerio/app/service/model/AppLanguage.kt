package cz.syrerio.app.service.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One language version of a multi-language app: the app code that holds that version, its
 * language and the name shown when the user picks it.
 */
data class AppLanguage(
    @field:SerializedName("appCode") val appCode: Int,
    @field:SerializedName("language") val language: Language,
    @field:SerializedName("name") val name: String?
) : Serializable

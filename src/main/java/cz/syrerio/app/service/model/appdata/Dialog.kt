package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Intro dialog of the app: its text and the label of its one button.
 */
data class Dialog(
    @field:SerializedName("text") val text: String?,
    @field:SerializedName("buttonText") val buttonText: String?
) : Serializable

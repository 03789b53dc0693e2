package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

/**
 * Video of a section or article. content is the video's address.
 */
data class Video(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("sectionId") override val sectionId: Int,
    @field:SerializedName("articleId") override val articleId: Int,
    @field:SerializedName("content") override val content: String?,
    @field:SerializedName("order") override val order: Int
) : SectionContent()

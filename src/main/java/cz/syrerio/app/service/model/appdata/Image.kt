package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

/**
 * Image of a section or article. content is the file name on the server and in the app's files folder; order -1 marks an article's thumbnail.
 */
data class Image(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("sectionId") override val sectionId: Int,
    @field:SerializedName("articleId") override val articleId: Int,
    @field:SerializedName("content") override val content: String?,
    @field:SerializedName("order") override val order: Int
) : SectionContent()

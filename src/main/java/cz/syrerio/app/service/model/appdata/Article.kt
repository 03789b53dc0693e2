/*
 * Holds one article record parsed from JSON by Gson, each property bound to the key named in its
 * SerializedName annotation. The articles list holds child Article objects, so one parsed record
 * can carry a whole tree, and Java serialization writes that tree in one piece.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class Article(
    @field:SerializedName("id") val id : Int,
    @field:SerializedName("sectionId") val sectionId : Int,
    @field:SerializedName("articleId") val articleId : Int?,
    @field:SerializedName("customId") val customId : Int,
    @field:SerializedName("name") val name : String,
    @field:SerializedName("type") val type : String,
    @field:SerializedName("keywords") val keywords : ArrayList<String>,
    @field:SerializedName("link") val link : String,
    @field:SerializedName("visibility") val visibility : Boolean,
    @field:SerializedName("hideImages") val hideImages : Int,
    @field:SerializedName("externalLink") val externalLink : Boolean,
    @field:SerializedName("css") val css : String?,
    @field:SerializedName("code") val code : String?,
    @field:SerializedName("dialog") val dialog : String?,
    @field:SerializedName("order") val order : Int,
    @field:SerializedName("audio") val audio : String?,
    @field:SerializedName("articles") val articles : ArrayList<Article>
) : Serializable

package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent
import java.io.Serializable
import java.util.ArrayList

/**
 * One section of the app (a drawer item) with its contents. type is one of SectionType's values;
 * for "custom" sections code names the custom fragment. Gson fills fields directly, so a key
 * missing from the JSON leaves even a non-null property null: the server sends every list.
 */
data class Section(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String,
    @field:SerializedName("type") val type: String,
    @field:SerializedName("order") val order: Int,
    @field:SerializedName("visibility") val visibility: Boolean,
    @field:SerializedName("regionId") val regionId: Int?,
    @field:SerializedName("onlyLoggedIn") val onlyLoggedIn: Boolean,
    @field:SerializedName("onlyUnloggedIn") val onlyUnloggedIn: Boolean,
    @field:SerializedName("code") val code: String?,
    @field:SerializedName("pinCode") val pinCode: String?,
    @field:SerializedName("color") val color: String?,
    @field:SerializedName("bgColor") val bgColor: String?,
    @field:SerializedName("icon") val icon: String?,
    @field:SerializedName("customItem") val customItem: String?,
    @field:SerializedName("showHeader") val showHeader: Boolean,
    @field:SerializedName("hideImages") val hideImages: Int,
    @field:SerializedName("lockScroll") val lockScroll: Boolean,
    @field:SerializedName("favorites") var favorites: Boolean,
    @field:SerializedName("link") val link: String?,
    @field:SerializedName("externalLink") val externalLink: Boolean,
    @field:SerializedName("loggedInLink") val loggedInLink: String?,
    @field:SerializedName("offlineLink") val offlineLink: String?,
    @field:SerializedName("css") val css: String?,
    @field:SerializedName("dialog") val dialog: String?,
    @field:SerializedName("audio") val audio: String?,
    @field:SerializedName("rssLink") val rssLink: String?,
    @field:SerializedName("rssMaxItems") val rssMaxItems: Int?,
    @field:SerializedName("gdprText") val gdprText: String?,
    @field:SerializedName("confirm") val confirm: String?,
    @field:SerializedName("advertisement") val advertisement: Advertisement?,
    @field:SerializedName("articles") val articles: ArrayList<Article>,
    @field:SerializedName("texts") val texts: ArrayList<Text>,
    @field:SerializedName("images") val images: ArrayList<Image>,
    @field:SerializedName("videos") val videos: ArrayList<Video>,
    /** Programme entries; no program model exists, so none is read from the JSON in practice. */
    @field:SerializedName("programs") val programs: ArrayList<ArticleContent>?,
    @field:SerializedName("fields") val fields: ArrayList<Field>?,
    @field:SerializedName("fieldItems") val fieldItems: ArrayList<FieldItem>?
) : Serializable {

    /**
     * Builds the section that shows one article: id, name, type, code and hideImages come from the
     * article, the rest from the arguments. It is visible, has no region, PIN or login limits and no
     * child articles.
     */
    constructor(
        article: Article, showHeader: Boolean, link: String?, externalLink: Boolean, css: String?,
        texts: ArrayList<Text>, images: ArrayList<Image>, videos: ArrayList<Video>,
        programs: ArrayList<ArticleContent>?, dialog: String?, favorites: Boolean, lockScroll: Boolean,
        audio: String?, advertisement: Advertisement?
    ) : this(
        article.id, article.name, article.type, article.order, true, null, false, false,
        article.code, null, null, null, null, null, showHeader, article.hideImages, lockScroll,
        favorites, link, externalLink, null, null, css, dialog, audio, null, null, null, null,
        advertisement, ArrayList(), texts, images, videos, programs, null, null
    )

}

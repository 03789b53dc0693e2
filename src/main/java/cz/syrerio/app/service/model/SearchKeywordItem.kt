package cz.syrerio.app.service.model

import java.io.Serializable
import java.util.ArrayList

/**
 * A search keyword and the articles tagged with it.
 */
data class SearchKeywordItem(val keyword: String, val articles: ArrayList<SearchArticleItem>) : Serializable

package cz.syrerio.app.service.model

import java.io.Serializable

/**
 * A search suggestion for an article. text is "article name (section name)"; highlightLength is the
 * length of the article name, the part shown highlighted.
 */
data class SearchSuggestionItem(
    val sectionId: Int,
    val articleId: Int,
    val text: String,
    val highlightLength: Int
) : Serializable

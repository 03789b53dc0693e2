package cz.syrerio.app.service.model

import java.io.Serializable

/**
 * An article found by the search: the section that holds it and its id.
 */
data class SearchArticleItem(val sectionId: Int, val articleId: Int) : Serializable

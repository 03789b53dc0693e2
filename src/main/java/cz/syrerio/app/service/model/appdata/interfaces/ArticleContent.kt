package cz.syrerio.app.service.model.appdata.interfaces

/**
 * A piece of content that belongs to an article (articleId) and is shown in the order given by
 * order.
 */
interface ArticleContent {

    val articleId: Int

    val order: Int

}

package cz.syrerio.app.service.model.appdata

import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent
import java.io.Serializable

/**
 * Common supertype of a section's contents (Text, Image, Video). articleId is 0 for content of the
 * section itself; content is the HTML text, the image file name or the video address.
 */
abstract class SectionContent : ArticleContent, Serializable {

    abstract val sectionId: Int

    abstract val content: String?

}

package cz.syrerio.app.service.model.rss

import java.io.Serializable

/**
 * An item element of an RSS feed. The texts are kept as the feed gives them (description may be
 * HTML, pubDate is the RFC 822 date text).
 */
class RSSItem(
    @JvmField var title: String?,
    @JvmField var link: String?,
    @JvmField var description: String?,
    @JvmField var pubDate: String?
) : Serializable

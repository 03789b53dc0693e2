package cz.syrerio.app.service.model.rss

import java.io.Serializable

/**
 * The channel element of an RSS feed: its title, link and item elements.
 */
class RSSChannel(
    @JvmField var title: String?,
    @JvmField var link: String?,
    @JvmField var rssItems: MutableList<RSSItem>
) : Serializable

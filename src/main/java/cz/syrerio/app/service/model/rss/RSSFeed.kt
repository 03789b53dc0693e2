package cz.syrerio.app.service.model.rss

import java.io.Serializable

/**
 * An RSS 2.0 document (the rss element). Public fields, filled by the RSS parser.
 */
class RSSFeed(
    @JvmField var channel: RSSChannel
) : Serializable

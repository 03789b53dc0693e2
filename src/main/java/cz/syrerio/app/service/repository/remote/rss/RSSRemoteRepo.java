/*
 * Downloads a feed as raw bytes and turns it into an RSSFeed. getRSSFeed builds a new Retrofit for
 * each call on the given base URL, with no converter, so the body comes back as a ResponseBody.
 * map then streams that body through parse, which walks the XML with a pull parser and fills a
 * single RSSChannel. Any exception from parse reaches the subscriber as onError.
 */
package cz.syrerio.app.service.repository.remote.rss;

import android.util.Xml;

import cz.syrerio.app.service.model.rss.RSSChannel;
import cz.syrerio.app.service.model.rss.RSSFeed;
import cz.syrerio.app.service.model.rss.RSSItem;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Downloads an RSS 2.0 feed from any host and reads its channel and items.
 */
public class RSSRemoteRepo {

    interface RSSApi {
        @GET
        Observable<ResponseBody> getFeed(@Url String endPoint);
    }

    /**
     * @param baseUrl  the feed's address up to and with its last slash; a malformed one throws at once
     * @param endPoint the rest of the address (may hold a query)
     */
    public Observable<RSSFeed> getRSSFeed(String baseUrl, String endPoint) {
        // A fresh Retrofit is needed because each feed has its own base URL. Without a client
        // given, Retrofit also creates a new OkHttpClient with default timeouts.
        RSSApi api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RSSApi.class);
        return api.getFeed(endPoint).map(body -> {
            // Try-with-resources closes the stream, releasing the connection even when parse
            // throws.
            try (InputStream in = body.byteStream()) {
                return parse(in);
            }
        });
    }

    /**
     * Reads the first channel of the feed; elements other than title, link, description and
     * pubDate are skipped.
     */
    static RSSFeed parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, a prefixed tag such as atom:link keeps its full name and so never
        // matches "link".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(in, null);

        RSSChannel channel = new RSSChannel(null, null, new ArrayList<>());
        RSSItem item = null;
        boolean inChannel = false;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("channel".equals(name)) {
                    inChannel = true;
                } else if ("item".equals(name) && inChannel) {
                    item = new RSSItem(null, null, null, null);
                } else if (inChannel && ("title".equals(name) || "link".equals(name)
                        || "description".equals(name) || "pubDate".equals(name))) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // next() moves past it. An element with child elements makes nextText throw,
                    // which fails the whole feed.
                    String text = parser.nextText().trim();
                    if (item != null) {
                        switch (name) {
                            case "title": item.title = text; break;
                            case "link": item.link = text; break;
                            case "description": item.description = text; break;
                            default: item.pubDate = text; break;
                        }
                    } else if ("title".equals(name)) {
                        channel.title = text;
                    } else if ("link".equals(name)) {
                        channel.link = text;
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                // An item is added only when its end tag is reached, so an unclosed item is lost.
                if ("item".equals(parser.getName()) && item != null) {
                    channel.rssItems.add(item);
                    item = null;
                } else if ("channel".equals(parser.getName())) {
                    // Stops at the first channel's end, so anything after it is never read.
                    break;
                }
            }
            event = parser.next();
        }
        // A document with no channel element fails with an error instead of yielding an empty
        // feed.
        if (!inChannel) {
            throw new XmlPullParserException("No RSS channel");
        }
        return new RSSFeed(channel);
    }
}

/*
 * Checks the HTML that the parsers build from a theme and section content, and how
 * URLUtils.getCookie picks a cookie value. theme gives a Theme with fixed colours in which only
 * the extra CSS varies. Each parser takes it together with its content, and parse returns a whole
 * HTML document. The tests compare its body or look for colour and style rules in it.
 */
package cz.syrerio.app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import cz.syrerio.app.parser.ArticlesTextParser;
import cz.syrerio.app.parser.ContentParser;
import cz.syrerio.app.parser.PageParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.utils.URLUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The output rules of the three parsers, and how a link reads its cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentParsersTest {
    /**
     * Only the CSS argument varies between tests. The colours "#FF102030" and "#80FFFFFF" reappear
     * as the rgba values checked below.
     */
    static Theme theme(String css) {
        return new Theme(1, 0, 0, "App", "#336699", "#FFFFFF", "#000000", "#FFFFFF", "#80FFFFFF",
                "#FF102030", null, false, false, false, css, null, false, null, null, null, null, null,
                false, null, null, null, false, false);
    }

    @Test
    public void pageKeepsTextsAndLinksAndGivesBareImagesAndVideoPlayers() {
        String link = "<p><a href=\"https://x.cz/[section_id=2&article_id=5]\">go</a></p>";
        ArrayList<SectionContent> contents = new ArrayList<>(Arrays.asList(
                new Text(1, 1, 0, link, 1),
                new Image(2, 1, 0, "pic \"1\".jpg", 2),
                new Video(3, 1, 0, "https://video.example/embed/1", 3),
                new Video(4, 1, 0, "<video src=\"v.mp4\"></video>", 4),
                new Text(5, 1, 0, null, 5)));

        // Contents go in list order: a text with a section link, an image whose name holds quotes,
        // a video URL, video markup and a null text.
        String html = new PageParser(theme(null), contents).parse();
        // Cuts out what lies between <body> and </body>, where 6 is the length of "<body>".
        String body = html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));

        // Texts pass through unchanged. Images become bare img tags with quotes escaped as &quot;.
        // A video URL is wrapped in an iframe, video markup is kept as is, both inside a video
        // div, and the null text adds nothing.
        assertEquals(link + "<img src=\"pic &quot;1&quot;.jpg\">"
                + "<div class=\"video\"><iframe src=\"https://video.example/embed/1\" allowfullscreen></iframe></div>"
                + "<div class=\"video\"><video src=\"v.mp4\"></video></div>", body);
    }

    @Test
    public void documentCarriesThemeColoursAndCssLast() {
        String html = new ContentParser(theme("p{margin:0}"), "<p>x</p>").parse();

        assertTrue(html.startsWith("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"));
        // #FF102030 read as alpha, red, green, blue gives rgba(16,32,48) with alpha FF/255 =
        // 1.000.
        assertTrue(html.contains("color:rgba(16,32,48,1.000)"));
        // #80FFFFFF gives white with alpha 0x80/255 = 128/255 ≈ 0.502.
        assertTrue(html.contains("background-color:rgba(255,255,255,0.502)"));
        // The theme's own CSS comes after the built-in img rule, so its rules are the ones applied
        // last.
        assertTrue(html.indexOf("<style>p{margin:0}</style>") > html.indexOf("img{"));
        assertTrue(html.endsWith("<body><p>x</p></body></html>"));
        // A null body must not be printed as the word null.
        assertFalse(new ContentParser(theme(null), null).parse().contains("null"));
    }

    @Test
    public void articleTextsJoinInListOrder() {
        // The null entry is skipped, and the texts join by list position, not by their last value:
        // 2 comes before 1.
        ArrayList<Text> texts = new ArrayList<>(Arrays.asList(
                new Text(1, 1, 0, "<b>second</b>", 2), null, new Text(2, 1, 0, "<i>first</i>", 1)));

        String html = new ArticlesTextParser(theme(null), texts).parse();

        assertTrue(html.endsWith("<body><b>second</b><i>first</i></body></html>"));
    }

    /** The logged-in link reads its cookie by name, its value whole. */
    @Test
    public void cookieIsReadByItsName() {
        // One host gets three cookies: a name that ends with the wanted one, a value holding "=",
        // and an empty value. Lookup matches the whole name and keeps everything after the first
        // "=". It gives "" for an empty value and null when the asked name is only a piece of a
        // stored one.
        CookieManager.getInstance().setCookie("https://x.cz", "notloggedIn=no");
        CookieManager.getInstance().setCookie("https://x.cz", "loggedIn=a=b");
        CookieManager.getInstance().setCookie("https://x.cz", "empty=");
        assertEquals("a=b", URLUtils.getCookie("https://x.cz", "loggedIn"));
        assertEquals("", URLUtils.getCookie("https://x.cz", "empty"));
        assertNull(URLUtils.getCookie("https://x.cz", "logged"));
    }
}

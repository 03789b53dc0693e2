package cz.syrerio.app.parser;

import android.text.TextUtils;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;

import java.util.ArrayList;

/**
 * Makes one themed HTML page of a section's contents, in list order (the callers sort by order).
 * A text gives its HTML as it is, so its links, internal ones included, stay unchanged. An image
 * gives a bare {@code <img>} of its file name, never wrapped in a link, so a tap on it is an image
 * hit that PageFragment opens in the detail screen. A video gives a player that may go fullscreen:
 * an embed code as it is, a URL in an iframe.
 */
public class PageParser {
    private final Theme mTheme;
    private final ArrayList<SectionContent> mContents;

    public PageParser(Theme theme, ArrayList<SectionContent> contents) {
        mTheme = theme;
        mContents = contents;
    }

    public String parse() {
        StringBuilder body = new StringBuilder();

        for (SectionContent content : mContents) {
            if (content == null || content.getContent() == null) {
                continue;
            }

            if (content instanceof Text) {
                body.append(content.getContent());
            } else if (content instanceof Image) {
                body.append("<img src=\"").append(TextUtils.htmlEncode(content.getContent())).append("\">");
            } else if (content instanceof Video) {
                body.append(getVideo(content.getContent().trim()));
            }
        }

        return new ContentParser(mTheme, body.toString()).parse();
    }

    private static String getVideo(String video) {
        if (video.startsWith("<")) {
            return "<div class=\"video\">" + video + "</div>";
        }

        return "<div class=\"video\"><iframe src=\"" + TextUtils.htmlEncode(video)
                + "\" allowfullscreen></iframe></div>";
    }
}

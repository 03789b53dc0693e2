package cz.syrerio.app.parser;

import android.graphics.Color;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.ColorUtils;

import java.util.Locale;

/**
 * Wraps one HTML fragment into a complete UTF-8 page styled from the theme: the content text
 * colour for text and links, the content colour as background, images fitted to the width, and
 * the theme's own css last so it can override the rest. The page is meant for
 * loadDataWithBaseURL with the files directory as base, so relative image names resolve there.
 */
public class ContentParser {
    private final Theme mTheme;
    private final String mHtml;

    public ContentParser(Theme theme, String html) {
        mTheme = theme;
        mHtml = html;
    }

    public String parse() {
        String textColor = toCss(ColorUtils.parseColor(mTheme.getContentTextColor()));
        String backgroundColor = toCss(ColorUtils.parseColor(mTheme.getContentColor()));

        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>"
                + "html,body{margin:0;padding:0;}"
                + "body{padding:8px 16px;color:" + textColor + ";background-color:" + backgroundColor
                + ";word-wrap:break-word;}"
                + "a{color:" + textColor + ";}"
                + "img{max-width:100%;height:auto;display:block;margin:8px auto;}"
                + ".video{position:relative;width:100%;padding-bottom:56.25%;height:0;margin:8px 0;}"
                + ".video iframe{position:absolute;top:0;left:0;width:100%;height:100%;border:0;}"
                + "</style>"
                + (mTheme.getCss() != null ? "<style>" + mTheme.getCss() + "</style>" : "")
                + "</head><body>"
                + (mHtml != null ? mHtml : "")
                + "</body></html>";
    }

    /**
     * CSS has no #AARRGGBB form, so the colour is written as rgba().
     */
    private static String toCss(int color) {
        return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", Color.red(color), Color.green(color),
                Color.blue(color), Color.alpha(color) / 255f);
    }
}

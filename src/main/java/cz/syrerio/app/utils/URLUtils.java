package cz.syrerio.app.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.CookieManager;

import cz.syrerio.app.R;

import java.util.Arrays;
import java.util.List;

/**
 * Utility class for finding relevant data from urls.
 */

public final class URLUtils {
  /**
   * Link schemes accepted for WebView.
   *
   * @see #isURLValid(String)
   */
  public static List<String> sSchemes = Arrays
      .asList("http:", "https:", "tel:", "mailto:", "sms:", "geo:", "geopoint:", "whatsapp:",
          "market:", "callto:", "wtai:", "ymsgr:", "msnim:", "gtalk:", "skype:", "sip:");

  /**
   * Validates the url.
   *
   * @param url url to be validated
   * @return true if the url is valid
   */
  public static boolean isURLValid(String url) {
    // && binds tighter than ||, so this is (WEB_URL match and http/https prefix) or any listed
    // scheme. Because sSchemes also lists "http:" and "https:", such strings pass through the
    // second branch even when WEB_URL rejects them.
    return Patterns.WEB_URL.matcher(url).matches() && (url.startsWith("http://") || url
        .startsWith("https://")) || hasValidScheme(url);
  }

  /**
   * Checks if the provided url is valid.
   * <p/>
   * Url without a scheme is not valid, this method adds the missing "http://" scheme.
   *
   * @param url url that will be checked
   * @return valid url or NULL
   */
  public static String getValidUrl(String url) {
    if (isURLValid(url)) {
      return url;
    }
    Uri uri = Uri.parse(url);
    if (uri.getScheme() == null) {
      return "http://" + url;
    }
    return null;
  }

  /**
   * @param url the path of the link
   * @return true if the path of a link contains schema
   */
  public static boolean hasValidScheme(String url) {
    for (String scheme : sSchemes) {
      if (url.startsWith(scheme)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets a cookie from the domain.
   *
   * @param url        the domain
   * @param cookieName the cookie name
   * @return cookie or null if not found
   */
  @SuppressWarnings("SpellCheckingInspection") // cookies
  public static String getCookie(String url, String cookieName) {
    CookieManager cookieManager = CookieManager.getInstance();
    // This switches cookie acceptance on for the whole app, not just for this lookup.
    cookieManager.setAcceptCookie(true);
    String cookie = cookieManager.getCookie(url);
    if (cookie == null) {
      return null;
    }
    // The cookie header looks like "a=1; b=2". For name "b" the part " b=2" matches by its name,
    // and the text after its first '=' ("2") is returned.
    String[] cookies = cookie.split(";");
    for (String aCookie : cookies) {
      String[] nameValue = aCookie.split("=", 2);
      if (nameValue.length == 2 && nameValue[0].trim().equals(cookieName)) {
        return nameValue[1];
      }
    }
    return null;
  }

  /**
   * Creates a message that will be displayed in case of offline error.
   *
   * @return resource message
   */
  public static String getOfflineContentErrorText(Context context) {
    // The message is centred and padded with empty paragraphs, so the string is meant to be loaded
    // as HTML.
    return "<p>&nbsp;</p><p style='text-align: center;'>" + context
        .getString(R.string.offline_content_error) + "</p><p>&nbsp;</p>";
  }
}

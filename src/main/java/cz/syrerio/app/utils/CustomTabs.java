package cz.syrerio.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Helper object to open an url in CustomTabsIntent.
 */

public final class CustomTabs {

  /**
   * Builds and opens the url with {@link CustomTabsIntent}.
   *
   * @param context      Context
   * @param url          url to be opened, must be valid
   * @param toolbarColor color of the toolbar
   */
  public static void openUrl(Context context, String url, @ColorInt int toolbarColor) {
    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
    intentBuilder.setToolbarColor(toolbarColor);
    intentBuilder.setShowTitle(true);
    CustomTabsIntent customTabsIntent = intentBuilder.build();
    // prefer Chrome, fall back to any browser if it is not installed
    customTabsIntent.intent.setPackage("com.android.chrome");
    // The url is parsed as given, so it must already carry a scheme.
    try {
      customTabsIntent.launchUrl(context, Uri.parse(url));
    } catch (ActivityNotFoundException e) {
      // Clearing the package lets the system pick any app that handles the url. A second
      // ActivityNotFoundException is not caught and reaches the caller.
      customTabsIntent.intent.setPackage(null);
      customTabsIntent.launchUrl(context, Uri.parse(url));
    }
  }
}

package cz.syrerio.app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * App constants.
 */

public final class AppConst {

  /**
   * Duration for content animations (ViewPager).
   */
  public static final int CONTENT_ANIMATION_DURATION = 300;

  /**
   * Duration for the second back press to close the app.
   */
  public static final int BACK_PRESS_TIMEOUT = 2000;

  /**
   * App ids that use the extended data holder.
   */
  public static final List<Integer> EXTENDED_DATA_HOLDER_APPS = new ArrayList<>(
          List.of(554, 1106));

  /**
   * App ids that are treated as large apps.
   */
  public static final List<Integer> LARGE_APPS = new ArrayList<>(List.of(1044));

  /**
   * Drawer background alpha.
   */
  public static final float DRAWER_ALPHA = 0.8f;

  /**
   * Drawer divider background alpha.
   */
  public static final float DRAWER_DIVIDER_ALPHA = 0.2f;

  /**
   * Maximal size of the bundle object.
   */
  public static final int MAX_BUNDLE_OBJECT_SIZE = 500000;

  // FILES

  /**
   * App's data file name.
   */
  public static final String APP_DATA_FILE = "appData";

  /**
   * WebView link to return to the main activity, when a back arrow button is pressed.
   */
  public static final String BACK_TO_LOGIN_LINK = "back_to_login";

  /**
   * WebView link to show the photo reporter option.
   */
  public static final String PHOTO_REPORTER_LINK = "photo_reporter";

  /**
   * Notification channel id for the location service.
   */
  public static final String LOCATION_SERVICE_NOTIFICATION_ID = "cz.syrerio.locationservice";

  /**
   * Notification channel id for the nearby user notifications.
   */
  public static final String NEARBY_USER_NOTIFICATION_ID = "cz.syrerio.nearbyuser";

  /**
   * Appended to a base authority to form a FileProvider authority. The full string has to equal
   * the authority the provider is registered under, or building content URIs for it fails.
   */
  public static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

  /**
   * Define shared element screen transition animation
   */
  public static final boolean SHARED_ELEMENT_TRANSITIONS_ENABLED = true;

  /**
   * Define, whether the gallery images use an asynchronous loading
   */
  public static final boolean GALLERY_ASYNC_LOADING_IMAGES = true;

  /**
   * Define, whether the images use an asynchronous loading (new image pager)
   */
  public static final boolean IMAGE_PAGER_ASYNC_LOADING_IMAGE = true;

}

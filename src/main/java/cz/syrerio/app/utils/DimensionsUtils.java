package cz.syrerio.app.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Conversions between density-independent pixels and screen pixels.
 */
public final class DimensionsUtils {

  private DimensionsUtils() {
  }

  /**
   * @return dp in pixels of the context's screen, rounded
   */
  public static int pxFromDp(Context context, float dp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics()));
  }
}

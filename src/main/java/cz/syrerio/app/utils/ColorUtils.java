package cz.syrerio.app.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * Colour helpers for the server's colour texts ("#RRGGBB", "#AARRGGBB", with or without '#').
 */
public final class ColorUtils {

  private ColorUtils() {
  }

  /**
   * @return the colour, or black when the text is null or not a colour
   */
  @ColorInt
  public static int parseColor(String color) {
    return parseColorDefault(color, Color.BLACK);
  }

  /**
   * @return the colour, or defaultColor when the text is null or not a colour
   */
  @ColorInt
  public static int parseColorDefault(String color, @ColorInt int defaultColor) {
    if (color == null) {
      return defaultColor;
    }
    String text = color.trim();
    if (text.isEmpty()) {
      return defaultColor;
    }
    if (text.charAt(0) != '#') {
      text = "#" + text;
    }
    try {
      return Color.parseColor(text);
    } catch (IllegalArgumentException e) {
      return defaultColor;
    }
  }

  /**
   * Lays overlay over base by overlay's alpha, as a translucent status-bar shade darkens the
   * header colour under it.
   *
   * @return the opaque result
   */
  @ColorInt
  public static int mergeColors(@ColorInt int base, @ColorInt int overlay) {
    float alpha = Color.alpha(overlay) / 255f;
    int red = Math.round(Color.red(overlay) * alpha + Color.red(base) * (1 - alpha));
    int green = Math.round(Color.green(overlay) * alpha + Color.green(base) * (1 - alpha));
    int blue = Math.round(Color.blue(overlay) * alpha + Color.blue(base) * (1 - alpha));
    return Color.rgb(red, green, blue);
  }

  /**
   * @return whether light text reads better on the colour (its perceived brightness is below half)
   */
  public static boolean isColorDark(@ColorInt int color) {
    double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color)
        + 0.114 * Color.blue(color)) / 255;
    return brightness < 0.5;
  }

  /**
   * @param alpha opacity from 0 (clear) to 1 (opaque)
   * @return the colour with that opacity
   */
  @ColorInt
  public static int getColorWithAlpha(@ColorInt int color, float alpha) {
    int a = Math.max(0, Math.min(255, Math.round(alpha * 255)));
    return (color & 0x00FFFFFF) | (a << 24);
  }
}

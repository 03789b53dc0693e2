package cz.syrerio.app.utils;

/**
 * Number formatting helpers.
 */

public final class FormatHelper {

  /**
   * Rounds the value to the step 1 / precision and drops a zero fraction. With precision 10,
   * 2.46 gives "2.5" and 3.0 gives "3"; with precision 100, 12.5 gives "12.5".
   *
   * @param value     value to be formatted
   * @param precision 10 for one decimal place, 100 for two
   * @return the rounded value as text
   */
  public static String floatToString(float value, float precision) {
    final long scaled = Math.round(value * precision);
    if (scaled % (long) precision == 0) {
      return String.valueOf(scaled / (long) precision);
    }
    return String.valueOf(scaled / precision);
  }
}

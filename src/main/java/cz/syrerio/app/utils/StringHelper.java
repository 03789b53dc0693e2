package cz.syrerio.app.utils;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * String helpers.
 */

public final class StringHelper {

  private static final Pattern MARKS = Pattern.compile("\\p{M}+");

  /**
   * Strips diacritics, so "Plzeň" becomes "Plzen". Case is kept. Null stays null.
   *
   * @param text text to be normalized
   * @return the text without combining marks
   */
  public static String normalize(String text) {
    if (text == null) {
      return null;
    }
    return MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
  }
}

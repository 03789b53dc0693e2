package cz.syrerio.app.utils.page;

import android.net.Uri;
import android.util.Pair;

import cz.syrerio.app.service.model.appdata.Image;

import java.util.ArrayList;

/**
 * Utility class for pages.
 */

public final class PageHelper {
  /**
   * Tries to find code from the provided string.
   *
   * @param string to search for code
   * @return If string contains code, it returns parsed code, otherwise NULL.
   */
  public static Pair<String, String> getPairCode(String string) {
    if (string == null) {
      return null;
    }
    // Uses the first '[' and the first ']' after it, e.g. "abc[def]" gives ("abc", "def"). Without
    // both brackets the whole string comes back with a null code.
    if (string.contains("[") && string.indexOf("]", string.indexOf("[")) != -1) {
      int start = string.indexOf("[");
      int end = string.indexOf("]", start);

      String splashCode = string.substring(0, start);
      String codeName = string.substring(start + 1, end);

      return new Pair<>(splashCode, codeName);
    } else {
      return new Pair<>(string, null);
    }
  }


  /**
   * Tries to create an internal link from the provided link/snippet.
   *
   * @param link containing articleIDs
   * @return if the last path segment starts and ends with brackets, it returns an internal link;
   * otherwise null.
   */
  public static String getInternalLink(String link) {
    if (link == null) {
      return null;
    }
    try {
      String lastChars = link.substring(link.lastIndexOf('/') + 1);
      if (lastChars.charAt(0) == '[' && lastChars.charAt(lastChars.length() - 1) == ']') {
        return link.replace("[", "?").replace("]", "");
      }
    } catch (IndexOutOfBoundsException e) {//thrown when the last path segment is empty
    }
    return null;
  }

  /**
   * Tries to get articleID and sectionID from an internal link.
   *
   * @param link containing articleIDs
   * @return integers representing sectionID and articleID
   */
  public static Pair<Integer,Integer> getRedirectFromInternalLink(String link) {
    // A missing or non-numeric parameter leaves that side of the pair null rather than failing.
    Uri uri = Uri.parse(link);

    String sectionStr = uri.getQueryParameter("section_id");
    String articleStr = uri.getQueryParameter("article_id");

    Integer section = null, article = null;
    if (sectionStr != null) {
      try {
        section = Integer.parseInt(sectionStr);
      } catch (NumberFormatException e) {
        //ignored
      }
    }
    if (articleStr != null) {
      try {
        article = Integer.parseInt(articleStr);
      } catch (NumberFormatException e) {
        //ignored
      }
    }
    return new Pair<>(section, article);
  }


  /**
   * Tries to get articleID and sectionID from a shortened version of the internal link.
   *
   * @param link containing articleIDs
   * @return integers representing sectionID and articleID
   */
  public static Pair<Integer,Integer> getRedirectFromShortInternalLink(String link) {
    // "[12;34]" gives (12, 34) and "[12]" gives (12, null). An unparsable id becomes null.
    String[] IDs = link.replaceAll("[\\[\\]]", "").split(";");

    String sectionStr = IDs[0];
    String articleStr = IDs.length > 1 ? IDs[1] : null;

    Integer section = null, article = null;
    if (sectionStr != null) {
      try {
        section = Integer.parseInt(sectionStr);
      } catch (NumberFormatException e) {
        //ignored
      }
    }
    if (articleStr != null) {
      try {
        article = Integer.parseInt(articleStr);
      } catch (NumberFormatException e) {
        //ignored
      }
    }
    return new Pair<>(section,article);
  }

  /**
   * Filters the images so the result doesn't contain a thumbnail.
   *
   * @param image arrayList to search
   * @return ArrayList of images without thumbnail
   */
  public static ArrayList<Image> getImagesWithoutThumbnail(ArrayList<Image> image) {
    // Input order is kept. Only entries with order -1 are dropped.
    ArrayList<Image> imagesWithoutThumbnail = new ArrayList<>();
    for (Image item : image) {
      // the thumbnail has order -1
      if (item.getOrder() != -1) {
        imagesWithoutThumbnail.add(item);
      }
    }
    return imagesWithoutThumbnail;
  }

}

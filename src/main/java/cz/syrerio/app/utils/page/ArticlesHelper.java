package cz.syrerio.app.utils.page;

import android.content.Context;

import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent;
import cz.syrerio.app.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;

/**
 * Helper object for articles.
 */

public final class ArticlesHelper {

  /**
   * @param articles     List of articles
   * @param childId     id of the child article, or article
   * @return child article, or article
   */
  public static Article getArticle(ArrayList<Article> articles, int childId) {
    // Searches three levels: top articles, their children and grandchildren. A grandchild match
    // returns its parent child article, not the grandchild. A null list returns null, and every
    // getArticles() must be non-null.
    if (articles != null) {
      for (Article article : articles) {
        for (Article childArticle : article.getArticles()) {
          for (Article item : childArticle.getArticles()) {
            if (item.getId() == childId) {
              return childArticle;
            }
          }
          if (childArticle.getId() == childId) {
            return childArticle;
          }
        }
        // The top article is checked only after all its descendants, so an id that matches a
        // descendant wins over the top article.
        if (article.getId() == childId) {
          return article;
        }
      }
    }
    return null;
  }

  /**
   * Searches for a description of the article.
   *
   * @param texts        texts to search through
   * @param articleId    the id of the article with a description
   * @return description or null if no description was found
   */
  @Nullable
  public static String getArticleDescription(ArrayList<Text> texts, int articleId) {
    ArrayList<Text> articleTexts = getArticleContents(texts, articleId);

    // The first entry by order is taken, so the lowest-order text is the description.
    if (articleTexts.size() != 0) {
      return articleTexts.get(0).getContent();
    }
    return null;
  }

  /**
   * Gets an image which is supposed to represent the article.
   *
   * @param context           context
   * @param images            images to search through
   * @param defaultArticleImage image which will be used if the article does not have its own image
   * @param articleId         the id of the article with an image
   * @return path to the article's image
   */
  public static String getArticleImage(Context context, ArrayList<Image> images,
      String defaultArticleImage, int articleId) {
    ArrayList<Image> articleImages = getArticleContents(images, articleId);
    String articleImage;
    //check if the article has any images
    if (articleImages.size() != 0) {
      articleImage = articleImages.get(0).getContent();
    } else {
      articleImage = defaultArticleImage;
    }
    // Covers an image entry whose content is null, not only an absent one.
    if (articleImage == null) {
      articleImage = defaultArticleImage;
    }
    return "file://" + context.getFilesDir() + "/" + articleImage;
  }

  /**
   * Searches for article instances of content, such as Text or Image.
   *
   * @param articleId id of the article, use '-1' if you want to get all elements
   * @param <T>        Any implementation of ArticleContent.
   * @return Arraylist of objects containing given articleId.
   */
  public static <T extends ArticleContent> ArrayList<T> getArticleContents(ArrayList<T> content,
      int articleId) {
    // Always returns a new list, so the caller's list is never reordered. A null input gives an
    // empty list.
    ArrayList<T> returnedContent = new ArrayList<>();
    if (content != null) {
      if (articleId == -1) {
        returnedContent.addAll(content);
      } else {
        for (T contentPart : content) {
          if (contentPart.getArticleId() == articleId) {
            returnedContent.add(contentPart);
          }
        }
      }
    }
    // order of attributes
    returnedContent.sort(Comparator.comparingInt(ArticleContent::getOrder));
    return returnedContent;
  }

  /**
   * Process-wide copies of the favourites section's own static content. They are captured once
   * because later calls overwrite that section's lists.
   */
  private static ArrayList<Text> sFavoritesTexts = new ArrayList<>();
  private static ArrayList<Image> sFavoritesImages = new ArrayList<>();
  private static ArrayList<Video> sFavoritesVideos = new ArrayList<>();

  private static boolean sFavoritesTextsSet = false;
  private static boolean sFavoritesImagesSet = false;
  private static boolean sFavoritesVideosSet = false;

  /**
   * Creates section based on data of type "articles" with favorites enabled. This section is used
   * for showing user's favorite articles. Section will contain user's favorite articles, element
   * data and the static data of the provided favorites section.
   *
   * @param appData original data which will be scanned for favorites data
   * @return created section
   */
  public static Section createFavoritesSection(Context context, AppData appData,
                                               Section originFavoritesSection) {
    ArrayList<Article> originalArticles = new ArrayList<>();
    ArrayList<Article> favoriteArticles = new ArrayList<>();

    ArrayList<Text> originalTexts = new ArrayList<>();
    ArrayList<Text> favoriteTexts = new ArrayList<>();

    ArrayList<Image> originalImages = new ArrayList<>();
    ArrayList<Image> favoriteImages = new ArrayList<>();

    ArrayList<Video> originalVideos = new ArrayList<>();
    ArrayList<Video> favoriteVideos = new ArrayList<>();

    Set<String> favoriteArticlesIDs = SharedPreferencesManager.getInstance(context)
            .getFavoriteArticleIds();

    // get all articles data from the article sections with favorites enabled
    for (Section section : Objects.requireNonNull(appData.getSections())) {
      // Only "articles" sections with favourites enabled contribute. getType() must be non-null.
      if (section.getType().equals("articles") && section.getFavorites()) {
        originalArticles.addAll(section.getArticles());
        originalTexts.addAll(section.getTexts());
        originalImages.addAll(section.getImages());
        originalVideos.addAll(section.getVideos());
      }
    }
    // scan all articles and their contents
    for (Article article : originalArticles) {
      // Favourite ids are stored as strings, so the numeric id is converted before lookup.
      if (favoriteArticlesIDs.contains(String.valueOf(article.getId()))) {
        favoriteArticles.add(article);
        // get texts for the current article
        favoriteTexts.addAll(getArticleContents(originalTexts, article.getId()));

        favoriteImages.addAll(getArticleContents(originalImages, article.getId()));
        favoriteVideos.addAll(getArticleContents(originalVideos, article.getId()));
      }
      // Only top articles and their direct children are checked. Deeper articles are never added
      // even when their ids are favourites.
      for (Article childArticle : article.getArticles()) {
        if (favoriteArticlesIDs.contains(String.valueOf(childArticle.getId()))) {
          favoriteArticles.add(childArticle);
          favoriteTexts.addAll(getArticleContents(originalTexts, childArticle.getId()));
          favoriteImages.addAll(getArticleContents(originalImages, childArticle.getId()));
          favoriteVideos.addAll(getArticleContents(originalVideos, childArticle.getId()));
        }
      }
    }
    // Without the flag, a second call would capture the texts this method already wrote into the
    // section, so favourites would pile up as static content. The first section passed in also
    // fixes the static content for every later call.
    if (!sFavoritesTextsSet) {
      sFavoritesTexts = new ArrayList<>(originFavoritesSection.getTexts());
      sFavoritesTextsSet = true;
    }
    if (!sFavoritesImagesSet) {
      sFavoritesImages = new ArrayList<>(originFavoritesSection.getImages());
      sFavoritesImagesSet = true;
    }
    if (!sFavoritesVideosSet) {
      sFavoritesVideos = new ArrayList<>(originFavoritesSection.getVideos());
      sFavoritesVideosSet = true;
    }

    // set the favorite data to the favorite section
    originFavoritesSection.getTexts().clear();
    originFavoritesSection.getTexts().addAll(sFavoritesTexts);
    originFavoritesSection.getTexts().addAll(favoriteTexts);

    originFavoritesSection.getImages().clear();
    originFavoritesSection.getImages().addAll(sFavoritesImages);
    originFavoritesSection.getImages().addAll(favoriteImages);

    originFavoritesSection.getVideos().clear();
    originFavoritesSection.getVideos().addAll(sFavoritesVideos);
    originFavoritesSection.getVideos().addAll(favoriteVideos);

    originFavoritesSection.getArticles().clear();
    originFavoritesSection.getArticles().addAll(favoriteArticles);

    originFavoritesSection.setFavorites(true);

    return originFavoritesSection;
  }

  /**
   * @param context       Context
   * @param favoritesType String describing the type of favorites ["article","recipe"]
   * @param plural        use plural form of the word
   * @return correct Strings.xml resource
   */
  public static String getFavoritesTypeText(Context context, String favoritesType,
      boolean plural) {
    // A null type and any type other than "recipe" fall back to the article strings.
    if (favoritesType == null) {
      return plural ? context.getString(R.string.articles) : context.getString(R.string.article);
    }
    String string;
    switch (favoritesType) {
      case "recipe":
        string = plural ? context.getString(R.string.recipes) : context.getString(R.string.recipe);
        break;
      default:
        string =
            plural ? context.getString(R.string.articles) : context.getString(R.string.article);
        break;
    }
    return string;
  }

}

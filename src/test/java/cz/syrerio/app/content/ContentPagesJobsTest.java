/*
 * Drives the page, articles, favourites, link and gallery sections end to end through the launched
 * main screen against the test server. Each test finds a section by type in the downloaded app
 * data and reads what the app loaded into its views. It then simulates taps, menu clicks or
 * handler messages and waits with host.runUntil for the next activity. Expected values are taken
 * from the same app data the app shows. The tests therefore depend on the server providing each
 * needed kind of section and article, rather than on fixed content.
 */
package cz.syrerio.app.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cz.syrerio.seniorpas.Launcher.appData;
import static cz.syrerio.seniorpas.Launcher.idle;
import static cz.syrerio.seniorpas.Launcher.pick;
import static cz.syrerio.seniorpas.Launcher.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.ArticlesActivity;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.ImagePagerActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.dialog.custom.LoginRegisterDialogFragment;
import cz.syrerio.app.view.fragment.LinkFragment;
import cz.syrerio.app.view.fragment.PageFragment;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.AudioPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page, articles, link, image viewer and gallery sections.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesJobsTest extends ContentJobs {

    /**
     * Sharing starts a chooser. This takes the next started activity, checks that it is the
     * chooser and returns the share intent wrapped inside it. Reading it removes it from the
     * started-activity queue, so call this once per share.
     */
    private static Intent sharedIntent() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static ListView articleList(View root) {
        return root.findViewById(R.id.articles_pages);
    }

    /**
     * Builds the row view fresh from the adapter instead of reading a laid-out child, so it works
     * even when the list was never measured.
     */
    private static String rowName(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_article_name)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // The freshly built row is passed as the clicked view, and the position doubles as the id
        // argument. The idle that follows runs whatever the click listener posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Looks up the adapter position by article name. The list holds only visible articles, so its
     * positions need not match the section's own article list.
     */
    private static int rowOf(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Article) adapter.getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns the first visible, non-link article of the wanted shape. Nested means its type is
     * "articles", so it opens another list. Gated means its dialog value is non-null and
     * non-empty. For example, article(section, false, true) gives the first visible article that
     * is neither a list nor a link and has a dialog set.
     */
    private static Article article(Section section, boolean nested, boolean gated) {
        for (Article article : section.getArticles()) {
            boolean isGated = article.getDialog() != null && !article.getDialog().isEmpty();
            if (article.getVisibility() && article.getType().equals("articles") == nested && isGated == gated
                    && !article.getType().equals("link")) {
                return article;
            }
        }
        throw new AssertionError("no such article in " + section.getName());
    }

    @Test
    public void pageShowsTextsAndImagesOpensImageDetailAndInternalLink() throws Exception {
        MainActivity main = host.launchToMain();
        Section page = section(main, "page");
        PageFragment fragment = (PageFragment) pick(main, page.getName());
        WebView webView = fragment.requireView().findViewById(R.id.page_webview);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Downloaded files sit in the app's files directory. The WebView gets that directory as
        // its base URL, so the bare image names in the HTML resolve to those files.
        String files = "file://" + main.getFilesDir().getAbsolutePath() + "/";

        assertEquals(files, load.baseUrl);
        Text text = page.getTexts().get(0);
        Image image = page.getImages().get(0);
        assertTrue(load.data.contains(text.getContent()));
        assertTrue(load.data.contains("<img src=\"" + image.getContent() + "\">"));
        assertTrue(new File(main.getFilesDir(), image.getContent()).exists());
        // The audio player is shown only when the page has audio, and is gone otherwise.
        assertEquals(page.getAudio() != null ? View.VISIBLE : View.GONE,
                fragment.requireView().findViewById(R.id.audio_player).getVisibility());

        // A tap on an image opens it in the detail screen, which shares the file.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, files + image.getContent()));
        // The tap is read through the hit-test result set above, which marks the touched spot as
        // an image at that file URL.
        tap(webView);
        Activity detail = host.runUntil(TIMEOUT, a -> a instanceof ImageDetailActivity);
        assertTrue(detail instanceof ImageDetailActivity);
        assertNotNull(((ImageView) detail.findViewById(R.id.image_detail_image)).getDrawable());
        shadowOf(detail).clickMenuItem(R.id.menu_share_image);
        Uri stream = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must end with the image's file name. The assertion message prints the
        // URI when it does not.
        assertTrue(String.valueOf(stream), stream.toString().endsWith("/" + image.getContent()));

        // A tap on an internal link opens its section; the WebView hands the href over.
        Matcher link = Pattern.compile("href=\"([^\"]*\\[section_id=(\\d+)[^\"]*\\])\"").matcher(load.data);
        // Finds an href holding a [section_id=N ...] marker. Group 1 is the whole href and group 2
        // the section id, so [section_id=2&article_id=5] yields 2.
        assertTrue(link.find());
        // The HTML escapes the ampersand as &amp;, while the anchor handed over on a tap carries
        // the raw text, so the escape is undone first.
        String href = link.group(1).replace("&amp;", "&");
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, href));
        tap(webView);
        // Reflection reaches the fragment's private mHandler. A message carrying the href under
        // the key "url" is sent to it, and idle runs its handling. After that, the main content
        // should show the linked section.
        Field handlerField = PageFragment.class.getDeclaredField("mHandler");
        handlerField.setAccessible(true);
        Message message = ((Handler) handlerField.get(fragment)).obtainMessage();
        message.getData().putString("url", href);
        message.sendToTarget();
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The fragment now shown must belong to the section id captured from the href.
        assertEquals(Integer.parseInt(link.group(2)), ((BaseFragment) shown).getSection().getId());
    }

    @Test
    public void articlesListNestedListAndArticlePage() throws Exception {
        MainActivity main = host.launchToMain();
        Section section = section(main, "articles");
        ListView list = articleList(pick(main, section.getName()).requireView());

        // Only visible articles are listed, so the row count is compared with the visible ones,
        // not with all articles.
        long visible = section.getArticles().stream().filter(Article::getVisibility).count();
        assertEquals(visible, list.getAdapter().getCount());
        Article nested = article(section, true, false);
        int row = rowOf(list, nested.getName());
        assertEquals(nested.getName(), rowName(list, row));

        tapRow(list, row);
        Activity nestedList = host.runUntil(TIMEOUT, a -> a instanceof ArticlesActivity);
        assertTrue(nestedList instanceof ArticlesActivity);
        // The nested list lives inside articles_container of the new ArticlesActivity and holds
        // each of the nested article's children.
        ListView children = articleList(nestedList.findViewById(R.id.articles_container));
        assertEquals(nested.getArticles().size(), children.getAdapter().getCount());

        Article child = (Article) children.getAdapter().getItem(0);
        tapRow(children, 0);
        Activity page = host.runUntil(TIMEOUT, a -> a instanceof ArticlePageActivity);
        assertTrue(page instanceof ArticlePageActivity);
        WebView webView = page.findViewById(R.id.page_webview);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The article's audio gets the player.
        assertEquals("section_audio", child.getAudio());
        assertEquals(View.VISIBLE, page.findViewById(R.id.audio_player).getVisibility());
        // A player released on detach plays again on the next tap.
        AudioPlayerView player = page.findViewById(R.id.audio_player);
        // Releasing drops the player's media. The click must therefore build it again, and the
        // label switches to the stop text.
        player.release();
        player.findViewById(R.id.audio_player_button).performClick();
        assertEquals(page.getString(R.string.audio_player_stop), ((TextView) player.findViewById(R.id.play_pause_text)).getText().toString());
        // Each section text whose article id is the child's must appear in the page HTML. Texts of
        // other articles are not checked.
        for (Text text : section.getTexts()) {
            if (text.getArticleId() == child.getId()) {
                assertTrue(html.contains(text.getContent()));
            }
        }
    }

    @Test
    public void favouriteAddedInArticlePageShowsInFavouritesSection() throws Exception {
        MainActivity main = host.launchToMain();
        Section section = null;
        // The loop never breaks, so the last articles section with favourites turned on is the one
        // used.
        for (Section s : appData(main).getSections()) {
            if (s.getType().equals("articles") && s.getFavorites()) {
                section = s;
            }
        }
        assertNotNull(section);
        Article article = article(section, false, false);
        ListView list = articleList(pick(main, section.getName()).requireView());
        tapRow(list, rowOf(list, article.getName()));
        Activity page = host.runUntil(TIMEOUT, a -> a instanceof ArticlePageActivity);

        // The favourite menu item stores the article id as a string in prefs and sets the page's
        // result to RESULT_OK.
        shadowOf(page).clickMenuItem(R.id.menu_favorite);
        assertTrue(prefs().getFavoriteArticleIds().contains(String.valueOf(article.getId())));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The favourites section is expected to list exactly the one article added above.
        ListView favourites = articleList(pickSection(main, "favorites").requireView());
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals(article.getName(), rowName(favourites, 0));
    }

    @Test
    public void loginGatedArticleAsksToLogIn() throws Exception {
        MainActivity main = host.launchToMain();
        Section section = section(main, "articles");
        Article gated = article(section, false, true);
        ListView list = articleList(pick(main, section.getName()).requireView());

        // Tapping a gated article must not start an article page. The main screen shows the
        // login/register dialog under the tag fragment_dialog instead.
        tapRow(list, rowOf(list, gated.getName()));

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment_dialog") instanceof LoginRegisterDialogFragment);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void linkLoadsWithCodeAndLoggedInLinkWhenLoggedIn() throws Exception {
        // The code is stored before launch, so the link section puts it in place of __CODE__ in
        // its link, here giving the link with C0DE.
        prefs().setCode("C0DE");
        MainActivity main = host.launchToMain();
        Section link = section(main, "link");
        assertTrue(link.getLink().contains("__CODE__"));

        LinkFragment fragment = (LinkFragment) pick(main, link.getName());
        WebView webView = fragment.requireView().findViewById(R.id.link_webview);
        assertEquals(link.getLink().replace("__CODE__", "C0DE"), shadowOf(webView).getLastLoadedUrl());

        prefs().setWebLoggedIn("1");
        // Switching to the page section and back makes the link section build its view anew, so it
        // reads the web login flag just set and loads the logged-in link.
        pickSection(main, "page");
        fragment = (LinkFragment) pick(main, link.getName());
        webView = fragment.requireView().findViewById(R.id.link_webview);
        assertEquals(link.getLoggedInLink(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void galleryPagesThroughImagesAndSharesTheShownOne() throws Exception {
        MainActivity main = host.launchToMain();
        Section gallery = section(main, "gallery");
        // Picking the gallery opens ImagePagerActivity, with one pager page per section image.
        pick(main, gallery.getName());
        Activity pager = host.runUntil(TIMEOUT, a -> a instanceof ImagePagerActivity);
        assertTrue(pager instanceof ImagePagerActivity);

        ViewPager viewPager = pager.findViewById(R.id.image_pager);
        assertEquals(gallery.getImages().size(), viewPager.getAdapter().getCount());
        // Paging to the second image sets the static MainActivity.currentPosition to 1, and the
        // share below sends that image.
        viewPager.setCurrentItem(1);
        idle();
        assertEquals(1, MainActivity.currentPosition);

        shadowOf(pager).clickMenuItem(R.id.menu_share_image);
        Uri stream = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + RuntimeEnvironment.getApplication().getPackageName() + "/"
                + pager.getFilesDir() + "/" + gallery.getImages().get(1).getContent(), stream.toString());
        // The app's own provider serves the shared image to the receiving app.
        try (java.io.InputStream in = pager.getContentResolver().openInputStream(stream)) {
            // The bytes read through the content resolver must equal those of the image file in
            // the files directory.
            assertArrayEquals(java.nio.file.Files.readAllBytes(new java.io.File(pager.getFilesDir(),
                    gallery.getImages().get(1).getContent()).toPath()), in.readAllBytes());
        }
        // Sharing leaves the pager open.
        assertFalse(pager.isFinishing());
    }
}

/*
 * Checks article page behaviour on Robolectric by building ArticlePageActivity with a theme and a
 * hand-made Section extra. It then inspects the fragment placed in the page container, the stored
 * favourites and the next started intent. Section builds a one-article section whose type, link
 * and favourites flag vary per test. The code stored in the preferences is substituted into link
 * articles.
 */
package cz.syrerio.app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.LinkFragment;
import cz.syrerio.app.view.fragment.PageFragment;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * How an article page picks its screen, keeps favourites and leaves for another section.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentArticlePageRulesTest {

    /**
     * The article has id 7, which is the favourite id checked later as the string "7".
     */
    private static Section section(String type, String link, boolean favorites) {
        Article article = new Article(7, 1, 0, 0, "Seven", type, new ArrayList<>(), link, true, 0, false,
                null, null, null, 1, null, new ArrayList<>());
        return new Section(article, true, link, false, null, new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), null, null, favorites, false, null, null);
    }

    private static ArticlePageActivity open(Section section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlePageActivity.class)
                .putExtra("theme", ContentParsersTest.theme(null))
                .putExtra("section", section);
        // setup takes the activity through create, start and resume, so the fragment is already in
        // place.
        return Robolectric.buildActivity(ArticlePageActivity.class, intent).setup().get();
    }

    private static Fragment shown(ArticlePageActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.article_page_container);
    }

    @Test
    public void linkArticleLoadsItsLinkWithTheCodeAndOtherTypesShowAPage() {
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setCode("AB");

        // The link type loads its link in a LinkFragment with __CODE__ replaced by the stored code
        // AB.
        Fragment link = shown(open(section("link", "https://example.com/?c=__CODE__", false)));
        assertTrue(link instanceof LinkFragment);
        WebView webView = link.requireView().findViewById(R.id.link_webview);
        assertEquals("https://example.com/?c=AB", shadowOf(webView).getLastLoadedUrl());

        // Any other type, here recipe, shows a PageFragment.
        assertTrue(shown(open(section("recipe", "", false))) instanceof PageFragment);
    }

    /**
     * A section too large for the bundle stays its fragment's own when another fragment is made
     * before the page is recreated.
     */
    @Test
    public void largeSectionStaysWithItsFragment() {
        Section large = section("page", "", false);
        // One text of 600,000 characters, too large for the bundle.
        large.getTexts().add(new Text(1, 7, 7, "x".repeat(600_000), 1));
        ActivityController<ArticlePageActivity> page = Robolectric.buildActivity(ArticlePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticlePageActivity.class)
                        .putExtra("theme", ContentParsersTest.theme(null)).putExtra("section", large)).setup();
        // Another fragment with a section that has no text added, made before recreation.
        PageFragment.newInstance(section("page", "", false), ContentParsersTest.theme(null));
        page.recreate();
        // A count of one shows the recreated fragment still holds the large section and not the
        // later one.
        assertEquals(1, ((BaseFragment) shown(page.get())).getSection().getTexts().size());
    }

    @Test
    public void favouriteItemAddsThenClearsTheArticle() {
        // Opened with the favourites flag set, which the menu item toggle is tested against.
        ArticlePageActivity page = open(section("page", "", true));
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(page);

        // The first tap adds id 7 and the second removes it.
        shadowOf(page).clickMenuItem(R.id.menu_favorite);
        assertTrue(prefs.getFavoriteArticleIds().contains("7"));
        shadowOf(page).clickMenuItem(R.id.menu_favorite);
        assertFalse(prefs.getFavoriteArticleIds().contains("7"));
    }

    @Test
    public void openSectionReturnsToTheMainScreenWithTheRedirect() {
        ArticlePageActivity page = open(section("page", "", false));

        // Asks for section 102. The -1 and false leave no article, so redirect_article stays
        // unset.
        page.openSection(102, -1, false);

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly CLEAR_TOP and SINGLE_TOP, so the existing main screen is reused instead of
        // stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        assertEquals(102, intent.getSerializableExtra("redirect_section"));
        assertNull(intent.getSerializableExtra("redirect_article"));
        // The article page closes after handing the redirect over.
        assertTrue(page.isFinishing());
    }
}

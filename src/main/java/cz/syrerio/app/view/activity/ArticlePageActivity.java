/*
 * Reads the section and theme from the intent, finishing at once when the section is absent, then
 * fills the page container with a fragment chosen by section type, or finds the restored fragment
 * after recreation. The held fragment lets back presses reach a link page's own history. The
 * favourite item reads and writes the stored favourite ids on every use, so its icon and the
 * activity result follow the stored set. openSection hands navigation back to MainActivity through
 * redirect extras.
 */
package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SectionType;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.DiscountCardFragment;
import cz.syrerio.app.view.fragment.FormFragment;
import cz.syrerio.app.view.fragment.LinkFragment;
import cz.syrerio.app.view.fragment.PageFragment;
import cz.syrerio.app.view.fragment.QrFragment;
import cz.syrerio.app.view.fragment.RSSFragment;
import cz.syrerio.app.view.fragment.VouchersFragment;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import java.util.HashMap;

import timber.log.Timber;

/**
 * One article, shown as a section of its own type: a page, a link, another section screen, or an
 * app's custom fragment taken from "custom_fragment_class_map" by the article's code. When the
 * section has favourites, a toolbar item adds the article to or removes it from the favourites;
 * a change sets RESULT_OK, so a favourites list that started this page refreshes.
 */
public class ArticlePageActivity extends ThemedActivity {
    public static final String EXTRA_SECTION = "section";
    /**
     * Holds a HashMap from article code to a BaseCustomFragment subclass; read only for CUSTOM
     * sections and may be absent.
     */
    public static final String EXTRA_CUSTOM_FRAGMENT_CLASS_MAP = "custom_fragment_class_map";

    /**
     * Stays null when onCreate finishes early, which is why onCreateOptionsMenu checks it.
     */
    private Section mSection;
    /**
     * Null when a custom fragment cannot be built; the instanceof check in onBackPressed is false
     * for null.
     */
    private Fragment mFragment;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_page);

        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getSerializable(EXTRA_SECTION) == null) {
            Timber.e("Null data in Intent");
            // The return keeps the rest of onCreate from running with a null section.
            finish();
            return;
        }

        // The theme is read before createFragment because every fragment factory and the favourite
        // icon colour use it.
        mTheme = (Theme) extras.getSerializable(EXTRA_THEME);
        mSection = (Section) extras.getSerializable(EXTRA_SECTION);
        setActivityTheme(mTheme);

        // On recreation the fragment manager restores the fragment itself; building another here
        // would stack a second one, so it is only looked up.
        if (savedInstanceState == null) {
            mFragment = createFragment((HashMap<String, Class<? extends BaseCustomFragment>>)
                    extras.getSerializable(EXTRA_CUSTOM_FRAGMENT_CLASS_MAP));

            // A null fragment leaves the container empty while the toolbar still shows.
            if (mFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.article_page_container, mFragment)
                        .commit();
            }
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.article_page_container);
        }
    }

    /**
     * Picks the fragment by section type; any type not listed falls to PageFragment. LINK also
     * gets the stored access code, null when none was entered. CUSTOM looks up the class by the
     * section's code and returns null when the map, the entry or the construction is missing.
     */
    private Fragment createFragment(HashMap<String, Class<? extends BaseCustomFragment>> customFragmentClassMap) {
        switch (mSection.getType()) {
            case SectionType.LINK:
                return LinkFragment.newInstance(mSection, mTheme, SharedPreferencesManager.getInstance(this).getCode());
            case SectionType.FORM:
                return FormFragment.newInstance(mSection, mTheme);
            case SectionType.RSS:
                return RSSFragment.newInstance(mSection, mTheme);
            case SectionType.QR:
                return QrFragment.newInstance(mSection, mTheme);
            case SectionType.VOUCHERS:
                return VouchersFragment.newInstance(mSection, mTheme);
            case SectionType.DISCOUNT_CARD:
                return DiscountCardFragment.newInstance(mSection, mTheme);
            case SectionType.CUSTOM:
                Class<? extends BaseCustomFragment> fragmentClass =
                        customFragmentClassMap != null ? customFragmentClassMap.get(mSection.getCode()) : null;
                if (fragmentClass != null) {
                    try {
                        // getConstructor finds only a public constructor taking exactly (Section,
                        // Theme); a missing one or an exception thrown inside it lands in the
                        // catch and is logged.
                        return fragmentClass.getConstructor(Section.class, Theme.class).newInstance(mSection, mTheme);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                return null;
            default:
                return PageFragment.newInstance(mSection, mTheme);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favourite item appears only for sections with favourites enabled.
        if (mSection != null && mSection.getFavorites()) {
            getMenuInflater().inflate(R.menu.menu_article_page, menu);
            updateFavoriteItem(menu.findItem(R.id.menu_favorite));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // The toggle runs first, so the icon update reads the new stored state.
            toggleFavorite();
            updateFavoriteItem(item);
            return true;
        }
        // The home arrow goes through onBackPressed, so a link page steps back in its history
        // before leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A link page goes back in its own history first.
        if (mFragment instanceof LinkFragment && ((LinkFragment) mFragment).goBack()) {
            return;
        }
        super.onBackPressed();
        // Runs only when the page actually closes, after super.onBackPressed.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    /**
     * Leaves this page for another section (and article, -1 for none), which MainActivity opens
     * from the redirect extras.
     *
     * @param searchClicked kept for the shape of MainActivity.onSearch; the redirect does not use it
     */
    public void openSection(int sectionId, int articleId, boolean searchClicked) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP an existing MainActivity is brought forward, screens above
        // it are cleared, and it receives this intent in onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("redirect_section", (Integer) sectionId);
        // The Integer casts pick the Serializable putExtra overload; openSection(5, -1, false)
        // puts 5 and a null article.
        intent.putExtra("redirect_article", articleId != -1 ? (Integer) articleId : null);
        startActivity(intent);
        finish();
    }

    /**
     * The article id (the id of this page's section) is stored as a string among the favourites.
     */
    private boolean isFavorite() {
        // Reads a fresh copy of the stored set on each call, so repeated calls see every earlier
        // add or remove.
        return SharedPreferencesManager.getInstance(this).getFavoriteArticleIds()
                .contains(String.valueOf(mSection.getId()));
    }

    private void toggleFavorite() {
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(this);

        if (isFavorite()) {
            preferences.removeFavoriteArticleId(mSection.getId());
        } else {
            preferences.addFavoriteArticleId(mSection.getId());
        }

        // Set on every toggle, so tapping twice still reports RESULT_OK although the set ends
        // unchanged.
        setResult(RESULT_OK);
    }

    private void updateFavoriteItem(MenuItem item) {
        boolean favorite = isFavorite();
        item.setIcon(favorite ? R.drawable.baseline_star_24 : R.drawable.baseline_star_border_24);
        item.setTitle(favorite ? R.string.favorite_remove : R.string.favorite_add);

        // Falls back to the header text colour when the theme gives no favourites colour.
        String color = mTheme.getFavoritesColor() != null ? mTheme.getFavoritesColor() : mTheme.getHeaderTextColor();
        MenuItemCompat.setIconTintList(item, ColorStateList.valueOf(ColorUtils.parseColor(color)));
    }

    @Override
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public View getContent() {
        // The fragment container serves as the content view that ThemedActivity receives.
        return findViewById(R.id.article_page_container);
    }
}

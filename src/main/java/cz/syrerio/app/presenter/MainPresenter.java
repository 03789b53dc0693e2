/*
 * Builds the main screen's search data and navigation drawer from an AppData model, and checks
 * section pin codes against hashes kept in SharedPreferencesManager. setTheme passes a Theme built
 * from the app data to the view, sets the menu colour only when the menu type is 0, and then hands
 * over a drawer list. That list comes from filtering the sorted sections by visibility, region,
 * login state and type, then appending built-in vouchers, settings and about entries. Items are
 * styled by menu type (0, 1 or 2), with icons read from the assets "icons/" folder and tinted.
 * After onDestroy the view is null and setTheme does nothing.
 */
package cz.syrerio.app.presenter;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchArticleItem;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IMainView;
import cz.syrerio.app.view.drawer.CustomButtonDrawerItem;
import cz.syrerio.app.view.drawer.CustomDividerDrawerItem;
import cz.syrerio.app.view.drawer.CustomPrimaryDrawerItem;
import cz.syrerio.app.view.drawer.CustomTileDrawerItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * Main presenter class - provides the model for MainView and for the drawer
 */
public class MainPresenter {

    /**
     * Icon file names for the built-in entries, resolved under the assets "icons/" folder by
     * getIcon.
     */
    private static final String ICON_SETTINGS = "ic_app_settings.png";
    private static final String ICON_ABOUT = "ic_question_circle_o.png";
    private static final String ICON_VOUCHERS = "ic_voucher.png";

    /**
     * Identifiers for built-in entries; getDrawerItems uses the about, settings and vouchers ids
     * as the drawer item identifiers in place of a section id.
     */
    public static final int ABOUT_SECTION_ID = -11;
    public static final int SETTINGS_SECTION_ID = -9;
    public static final int VOUCHERS_SECTION_ID = -10;
    public static final int LOGIN_ACTIVITY_SECTION_ID = -19;
    public static final int REGISTER_ACTIVITY_SECTION_ID = -20;
    public static final int KEYWORDS_SECTION_ID = -29;

    private final AppData mAppData;
    /**
     * Not final because onDestroy clears it; every view update goes through getView and checks for
     * null first.
     */
    private IMainView mMainView;

    private final SharedPreferencesManager mSharedPreferencesManager;
    private final AssetManager mAssetManager;

    public MainPresenter(IMainView mainView,
                         SharedPreferencesManager sharedPreferencesManager,
                         AssetManager assetManager,
                         AppData appData) {
        mMainView = mainView;
        mSharedPreferencesManager = sharedPreferencesManager;
        mAssetManager = assetManager;
        mAppData = appData;
    }

    /**
     * Detaches the view so later setTheme calls skip all view updates.
     */
    public void onDestroy() {
        mMainView = null;
    }

    public void setTheme() {
        setAppTheme(mAppData);
    }

    /**
     * Flattens up to three levels of articles from sections of type "articles" into suggestions
     * labelled "name (section name)". Children are added before their parent: article "A" with
     * sub-article "B" holding "C", in section "S", gives "C (S)", "B (S)", "A (S)". A hidden or
     * empty-named parent drops its whole subtree, and section visibility is checked only at the
     * top level. Throws NullPointerException when the app data has no section list.
     */
    public ArrayList<SearchSuggestionItem> getSearchSuggestionItems() {
        ArrayList<SearchSuggestionItem> searchSuggestionItems = new ArrayList<>();
        for (Section section : Objects.requireNonNull(mAppData.getSections())) {
            if (section.getType().equals("articles")) {
                for (Article article : section.getArticles()) {
                    String articleName = article.getName();
                    if (section.getVisibility() && article.getVisibility() && !articleName.equals("")) {
                        for (Article subArticle : article.getArticles()) {
                            String subArticleName = subArticle.getName();
                            if (subArticle.getVisibility() && !subArticleName.equals("")) {
                                for (Article subSubArticle : subArticle.getArticles()) {
                                    String subSubArticleName = subSubArticle.getName();
                                    if (subSubArticle.getVisibility() && !subSubArticleName.equals("")) {
                                        String subSubArticleSuggestion = subSubArticleName + " (" + section.getName() + ")";
                                        // The last argument is the length of the bare article
                                        // name, without the " (section)" suffix added to the
                                        // label.
                                        searchSuggestionItems.add(new SearchSuggestionItem(section.getId(), subSubArticle.getId(), subSubArticleSuggestion, subSubArticleName.length()));
                                    }
                                }

                                String subArticleSuggestion = subArticleName + " (" + section.getName() + ")";
                                searchSuggestionItems.add(new SearchSuggestionItem(section.getId(), subArticle.getId(), subArticleSuggestion, subArticleName.length()));
                            }
                        }

                        String articleSuggestion = articleName + " (" + section.getName() + ")";
                        searchSuggestionItems.add(new SearchSuggestionItem(section.getId(), article.getId(), articleSuggestion, articleName.length()));
                    }
                }
            }
        }
        return searchSuggestionItems;
    }

    /**
     * Groups top-level visible articles by keyword; nested articles are not searched. The TreeMap
     * orders keywords by String natural order, which is case-sensitive, so "Bus" sorts before
     * "autobus". For example, articles 1 and 2 both tagged "bus" yield one item "bus" holding
     * both, in section order. A keyword listed twice on one article adds that article twice.
     */
    public ArrayList<SearchKeywordItem> getSearchKeywordItems() {
        ArrayList<SearchKeywordItem> searchKeywordItems = new ArrayList<>();

        TreeMap<String, ArrayList<SearchArticleItem>> keywordArticlesTreeMap = new TreeMap<>();

        for (Section section : Objects.requireNonNull(mAppData.getSections())) {
            if (section.getType().equals("articles")) {
                for (Article article : section.getArticles()) {
                    if (section.getVisibility() && article.getVisibility()) {
                        for (String keyword : article.getKeywords()) {
                            ArrayList<SearchArticleItem> articles = keywordArticlesTreeMap.get(keyword);
                            // Creates the list on first sight of a keyword; the put below then
                            // re-stores the same list for keywords already present.
                            if (articles == null) {
                                articles = new ArrayList<>();
                            }
                            articles.add(new SearchArticleItem(section.getId(), article.getId()));
                            keywordArticlesTreeMap.put(keyword, articles);
                        }
                    }
                }
            }
        }

        for (Map.Entry<String, ArrayList<SearchArticleItem>> entry : keywordArticlesTreeMap.entrySet()) {
            String keyword = entry.getKey();
            ArrayList<SearchArticleItem> articles = entry.getValue();

            searchKeywordItems.add(new SearchKeywordItem(keyword, articles));
        }

        return searchKeywordItems;
    }

    /**
     * Compares the stored hash for this section id with the section's pin code by plain equals. A
     * section without a pin code is always unlocked. One with a pin code stays locked until
     * setSectionPinCodeHash stored exactly that value, because equals with a missing entry is
     * false.
     */
    public boolean isSectionUnlocked(Section section) {
        // Section pinCode/Passcode
        // check if hashed entered pin code is the same as saved one in appdata
        String enteredPinCode = mSharedPreferencesManager.getSectionPinCodeHashes().get(section.getId());
        // pinCode is set
        if (section.getPinCode() != null) {
            return section.getPinCode().equals(enteredPinCode);
        } else {
            return true;
        }
    }

    public boolean isUserLoggedIn() {
        return mSharedPreferencesManager.isLoggedIn();
    }

    /**
     * Stores the hash under the section id for isSectionUnlocked; it must be in the same form as
     * the pin code in app data, since no hashing happens here.
     */
    public void setSectionPinCodeHash(int sectionId, String pinCodeHash) {
        mSharedPreferencesManager.addSectionPinCodeHash(sectionId, pinCodeHash);
    }

    // ----------
    // Private methods - theme
    // ----------
    private void setAppTheme(AppData appData) {
        if (getView() != null) {
            Theme theme = new Theme(appData);
            getView().setTheme(theme);

            if (appData.getMenuType() == 0) {
                getView().setMenuColor(ColorUtils.parseColor(appData.getMenuColor()));
            }
            getView().setMenuItems(getDrawerItems(appData));
        }
    }

    // ----------
    // Private methods - drawer items
    // ----------
    private List<IDrawerItem<?>> getDrawerItems(AppData appData) {
        List<IDrawerItem<?>> drawerItemList = new ArrayList<>();

        ArrayList<Section> sections = appData.getSections();
        // Sorts the list returned by getSections in place, by Section.getOrder.
        Objects.requireNonNull(sections).sort(Comparator.comparingInt(Section::getOrder));

        int menuTextColor = ColorUtils.parseColor(appData.getMenuTextColor());

        SeniorPasData seniorPasData = mSharedPreferencesManager.getSeniorPasData();
        RodinnePasyData rodinnePasyData = mSharedPreferencesManager.getRodinnePasyData();

        // The family-pass region overrides the senior-pass region when both exist and it parses:
        // senior 3 with "5" gives 5, with "x" stays 3. With neither, region stays null and every
        // section that has a region id is skipped.
        Integer region = null;
        if (seniorPasData != null) {
            region = seniorPasData.getRegion();
        }
        if (rodinnePasyData != null) {
            try {
                region = Integer.parseInt(rodinnePasyData.getRegion());
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
        }

        String userEmail = mSharedPreferencesManager.getLoggedInEmail();

        boolean appHasCode = false;
        for (Section section : sections) {

            if (!section.getVisibility()) {
                continue;
            }

            if (section.getRegionId() != null) {
                if (!section.getRegionId().equals(region)) {
                    continue;
                }
            }

            // The login gate uses the stored email, while the discountCard check below uses
            // isLoggedIn.
            if (userEmail == null) {
                if (section.getOnlyLoggedIn()) {
                    continue;
                }
            } else {
                if (section.getOnlyUnloggedIn()) {
                    continue;
                }
            }

            // Runs after the visibility, region and login filters but before the discountCard
            // filter, so such a card with a code still marks the app. appHasCode later makes the
            // settings entry appear.
            if (!section.getType().equals("custom") && section.getCode() != null) {
                mSharedPreferencesManager.setAppHasCode();
                appHasCode = true;
            }

            if (section.getType().equals("discountCard") && !isUserLoggedIn()) {
                continue;
            }

            // Tiles get no divider, and the icon tint falls back to -1, which as an ARGB colour
            // int is opaque white.
            if (mAppData.getMenuType() == 2) {
                drawerItemList.add(getCustomTileDrawerItem(section.getId(),
                        section.getName(),
                        section.getColor(),
                        menuTextColor,
                        getMenuIcon(section.getIcon(), null, -1)));
            } else {
                // Section - button
                if (section.getCustomItem() != null && section.getCustomItem().equals("button")) {
                    // The section colour is used both for the button text and as the icon tint,
                    // with the menu text colour as fallback for each.
                    drawerItemList.add(getCustomButtonDrawerItem(section.getId(),
                            section.getName(),
                            section.getColor(),
                            section.getBgColor(),
                            menuTextColor,
                            getMenuIcon(section.getIcon(),
                                    section.getColor(),
                                    menuTextColor)));
                }
                // Section - primary drawer item
                else {
                    CustomPrimaryDrawerItem item = getCustomPrimaryDrawerItem(section.getId(),
                            section.getName(),
                            section.getColor(),
                            menuTextColor,
                            getMenuIcon(section.getIcon(),
                                    section.getColor(),
                                    menuTextColor));
                    // GPS sections and external links are made non-selectable, so the drawer does
                    // not keep them highlighted.
                    if (section.getType().equals("gps") || (section.getType().equals("link") && section.getExternalLink())) {
                        item.withSelectable(false);
                    }
                    drawerItemList.add(item);
                }
                drawerItemList.add(getCustomDividerDrawerItem(menuTextColor));
            }
        }

        // Control if menu items were created (drawerItems.size() > 0) - never
        // print only non-customizable items (vouchers, app settings, app about)
        if (drawerItemList.size() > 0 && mAppData.getMenuType() != 2) {
            // Vouchers
            if (appData.getVouchersUse()) {
                CustomPrimaryDrawerItem item = getCustomPrimaryDrawerItem(VOUCHERS_SECTION_ID,
                        SyrerioApp.getInstance().getString(R.string.vouchers),
                        null,
                        menuTextColor,
                        getMenuIcon(ICON_VOUCHERS,
                                null,
                                menuTextColor));

                drawerItemList.add(item);
                drawerItemList.add(getCustomDividerDrawerItem(menuTextColor));
            }

            // Settings
            if (mSharedPreferencesManager.isMultiLanguage() ||
                    mSharedPreferencesManager.getNotificationRegionsSet() ||
                    (mAppData.getAccountDeletionEnabled() && mSharedPreferencesManager.isLoggedIn()) ||
                    appHasCode) {
                IDrawerItem item;
                // Menu type 1 shows settings as a button using the menu text and background
                // colours from app data.
                if (mAppData.getMenuType() == 1) {
                    item = getCustomButtonDrawerItem(SETTINGS_SECTION_ID,
                            SyrerioApp.getInstance().getString(R.string.settings),
                            mAppData.getMenuTextColor(),
                            mAppData.getMenuColor(),
                            menuTextColor,
                            getMenuIcon(ICON_SETTINGS, null, menuTextColor))
                            .withSelectable(false);
                } else {
                    item = getCustomPrimaryDrawerItem(SETTINGS_SECTION_ID,
                            SyrerioApp.getInstance().getString(R.string.settings),
                            null,
                            menuTextColor,
                            getMenuIcon(ICON_SETTINGS, null, menuTextColor))
                            .withSelectable(false);
                }
                drawerItemList.add(item);
                drawerItemList.add(getCustomDividerDrawerItem(menuTextColor));
            }

            // About
            if (appData.getShowAboutApp()) {
                drawerItemList.add(getCustomPrimaryDrawerItem(ABOUT_SECTION_ID,
                        SyrerioApp.getInstance().getString(R.string.about),
                        null,
                        menuTextColor,
                        getMenuIcon(ICON_ABOUT, null, menuTextColor))
                        .withSelectable(false));
                drawerItemList.add(getCustomDividerDrawerItem(menuTextColor));
            }
        }

        return drawerItemList;
    }

    /**
     * Type 1 uses "#00FFFFFF", whose alpha is zero, so selection shows no background. A given
     * colour makes the text bold and keeps it the same when selected; otherwise both states use
     * the menu text colour.
     */
    private CustomPrimaryDrawerItem getCustomPrimaryDrawerItem(int id, String name, String color, int menuTextColor, Drawable drawableIcon) {
        CustomPrimaryDrawerItem item = new CustomPrimaryDrawerItem();

        if (mAppData.getMenuType() == 1) {
            item.withSelectedColor(Color.parseColor("#00FFFFFF"));
        } else {
            item.withSelectedColorRes(R.color.drawer_selected_background);
        }

        item.withIdentifier(id)
                .withName(name)
                .withIcon(drawableIcon);

        if (color != null) {
            item.withTypeface(Typeface.DEFAULT_BOLD)
                    .withTextColor(ColorUtils.parseColor(color))
                    .withSelectedTextColor(ColorUtils.parseColor(color));
        } else {
            item.withTextColor(menuTextColor)
                    .withSelectedTextColor(menuTextColor);
        }

        return item;
    }

    /**
     * The background colour is parsed whether or not it is null; only the text colour has a
     * fallback to the menu text colour.
     */
    private CustomButtonDrawerItem getCustomButtonDrawerItem(int id, String name, String color, String bgColor, int menuTextColor, Drawable drawableIcon) {
        CustomButtonDrawerItem item = new CustomButtonDrawerItem();
        item
                .withIdentifier(id)
                .withName(name)
                .withIcon(drawableIcon)
                .withButtonColor(ColorUtils.parseColor(bgColor));
        if (color != null) {
            item.withButtonTextColor(ColorUtils.parseColor(color));
        } else {
            item.withButtonTextColor(menuTextColor);
        }
        return item;
    }

    /**
     * Like the primary item, a given colour makes the tile text bold; the icon is set as the tile
     * image.
     */
    private CustomTileDrawerItem getCustomTileDrawerItem(int id, String name, String color, int menuTextColor, Drawable drawableIcon) {
        CustomTileDrawerItem item = new CustomTileDrawerItem();
        item
                .withIdentifier(id)
                .withName(name)
                .withImage(drawableIcon);
        if (color != null) {
            item.withTypeface(Typeface.DEFAULT_BOLD)
                    .withTileTextColor(ColorUtils.parseColor(color));
        } else {
            item.withTileTextColor(menuTextColor);
        }
        return item;
    }

    /**
     * Menu types 1 and 2 get colour 0, fully transparent, so dividers vanish; type 0 uses the base
     * colour with the alpha from AppConst.
     */
    private CustomDividerDrawerItem getCustomDividerDrawerItem(int dividerBaseColor) {
        CustomDividerDrawerItem item;

        if (mAppData.getMenuType() == 1 || mAppData.getMenuType() == 2) {
            item = new CustomDividerDrawerItem().withColor(0);
        } else {
            item = new CustomDividerDrawerItem().withColor(ColorUtils.getColorWithAlpha(dividerBaseColor,
                    AppConst.DRAWER_DIVIDER_ALPHA));
        }

        return item;
    }

    /**
     * Returns null when the icon file is missing, without logging; other I/O errors are logged and
     * also give null, so the item shows no icon.
     */
    private Drawable getMenuIcon(String iconName, String iconColor, int fallbackColor) {
        Drawable drawableIcon = null;

        try {
            drawableIcon = getIcon(iconName, iconColor, fallbackColor);
        } catch (FileNotFoundException e) {
            // ignore this - if the icon is missing - don't show it
        } catch (IOException e) {
            Timber.e(e);
        }

        return drawableIcon;
    }

    /**
     * The stream is closed by try-with-resources. createFromStream can return null for undecodable
     * data, and then no tint is applied. SRC_IN keeps the icon's alpha shape but replaces every
     * colour with the tint.
     */
    private Drawable getIcon(String iconFilename, String iconColor, int fallbackColor)
            throws IOException {
        Drawable drawable;
        try (InputStream icon = mAssetManager.open("icons/" + iconFilename)) {
            drawable = Drawable.createFromStream(icon, null);
        }

        if (drawable != null) {
            if (iconColor != null) {
                drawable.setColorFilter(ColorUtils.parseColor(iconColor), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(fallbackColor, PorterDuff.Mode.SRC_IN);
            }
        }

        return drawable;
    }

    private IMainView getView() {
        return mMainView;
    }

}

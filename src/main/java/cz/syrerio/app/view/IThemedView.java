/*
 * Declares setters for a whole Theme and for each themed part alone: status bar and toolbar
 * colours, toolbar title, its colours and image, and the content colour.
 */
package cz.syrerio.app.view;

import androidx.annotation.ColorInt;

import cz.syrerio.app.service.model.Theme;

/**
 * A screen with a themed status bar, toolbar and content area.
 */
public interface IThemedView {

    void setTheme(Theme theme);

    void setStatusBarColor(@ColorInt int headerColor);

    void setToolbarColor(@ColorInt int headerColor);

    void setToolbarTitle(String title);

    void setToolbarTitleColor(@ColorInt int headerTextColor);

    void setToolbarSubTitleColor(@ColorInt int subTitleColor);

    void setToolbarImage(String path);

    void setContentColor(@ColorInt int contentColor);
}

/*
 * Colours the toolbar, status bar and content area of an activity from a Theme. onCreate turns on
 * drawing under the status bar with a default status bar colour. setActivityTheme then calls
 * setTheme for colours, logo and title, picks a light or dark toolbar and status bar look from the
 * header colour, and installs the toolbar as the action bar with an up button. Subclasses supply
 * the views through getToolbar and getContent; the toolbar must contain toolbar_title,
 * toolbar_sub_title and toolbar_logo before any theme method runs.
 */
package cz.syrerio.app.view.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IThemedView;

import java.io.File;

public abstract class ThemedActivity extends BaseActivity implements IThemedView
{

    public final static String EXTRA_THEME = "theme";

    protected Theme mTheme;

    public ThemedActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // Lets content lay out beneath the status bar.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Drawing system bar backgrounds and clearing translucency are both needed for
        // setStatusBarColor to take effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        w.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @Override
    public void setTheme(Theme theme)
    {
        // The status bar takes the header colour only for menu type 0, or menu type 1 with zero
        // columns; any other case keeps the earlier colour. The toolbar colours below are always
        // applied.
        if (theme.getMenuType() == 0)
        {
            setStatusBarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        } else if (theme.getMenuType() == 1)
        {
            if (theme.getMenuColumns() == 0)
            {
                setStatusBarColor(ColorUtils.parseColor(theme.getHeaderColor()));
            }
        }
        setToolbarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        setToolbarTitleColor(ColorUtils.parseColor(theme.getHeaderTextColor()));
        setToolbarSubTitleColor(ColorUtils.parseColor(theme.getMenuColor()));
        // Both branches set the logo; the title is set only when the theme is not logo-only.
        if (theme.getOnlyLogo())
        {
            setToolbarImage(theme.getLogo());
        } else
        {
            setToolbarImage(theme.getLogo());
            setToolbarTitle(theme.getName());
        }
        setContentColor(ColorUtils.parseColor(theme.getContentColor()));
    }

    @Override
    public void setStatusBarColor(@ColorInt int headerColor)
    {
        // The header colour is blended with the status_bar resource colour by
        // ColorUtils.mergeColors.
        int statusBarColor = ColorUtils.mergeColors(headerColor, ContextCompat.getColor(this, R.color.status_bar));

        getWindow().setStatusBarColor(statusBarColor);
    }

    @Override
    public void setToolbarColor(@ColorInt int headerColor)
    {
        getToolbar().setBackgroundColor(headerColor);
    }

    @Override
    public void setToolbarTitle(String title)
    {
        TextView toolbarTitle = (TextView) getToolbar().findViewById(R.id.toolbar_title);
        // Each call makes the title visible, even if it was hidden.
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(title);
    }

    @Override
    public void setToolbarTitleColor(@ColorInt int headerTextColor)
    {
        ((TextView) getToolbar().findViewById(R.id.toolbar_title)).setTextColor(headerTextColor);
    }

    @Override
    public void setToolbarSubTitleColor(@ColorInt int subTitleColor)
    {
        ((TextView) getToolbar().findViewById(R.id.toolbar_sub_title)).setTextColor(subTitleColor);
    }

    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    @Override
    public void setToolbarImage(String path)
    {
        ImageView toolbarImage = (ImageView) getToolbar().findViewById(R.id.toolbar_logo);
        TextView toolbarSubTitle = (TextView) getToolbar().findViewById(R.id.toolbar_sub_title);

        // The path is resolved under the app's internal files directory. A null path only hides
        // the logo and leaves the subtitle untouched.
        if (path != null)
        {
            File filePath = new File(getFilesDir(), path);
            Drawable imageDrawable = Drawable.createFromPath(filePath.getPath());
            toolbarImage.setVisibility(View.VISIBLE);
            toolbarImage.setImageDrawable(imageDrawable);

            SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(this);

            SeniorPasData seniorPasData = preferencesManager.getSeniorPasData();

            if (seniorPasData != null) {
                toolbarSubTitle.setVisibility(View.VISIBLE);
                toolbarSubTitle.setText(seniorPasData.getRegionName());
            }

            // If both kinds of stored data exist, this block runs second, so its region name is
            // the one shown.
            RodinnePasyData rodinnePasyData = preferencesManager.getRodinnePasyData();

            if (rodinnePasyData != null) {
                // 3 dp is converted to pixels for the current screen density.
                toolbarImage.setPadding(0, DimensionsUtils.pxFromDp(this, 3f), 0, DimensionsUtils.pxFromDp(this, 3f));
                toolbarSubTitle.setPadding(0, 0, 0, DimensionsUtils.pxFromDp(this, 3f));
                toolbarSubTitle.setVisibility(View.VISIBLE);
                // The size is in scaled pixels, the default unit of TextView.setTextSize(float).
                toolbarSubTitle.setTextSize(14);
                toolbarSubTitle.setText(rodinnePasyData.getRegionName());
            }
        } else
        {
            toolbarImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentColor(int contentColor)
    {
        getContent().setBackgroundColor(contentColor);
    }

    @SuppressWarnings("unused")
    public void setActivityTheme(Theme theme)
    {
        // A null theme leaves the activity's look unchanged.
        if (theme != null) {
            setTheme(theme);
            setToolbarTheme(ColorUtils.parseColor(theme.getHeaderColor()));
            setSupportActionBar(getToolbar());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void setToolbarTheme(@ColorInt int headerColor)
    {
        if (ColorUtils.isColorDark(headerColor)) {
            getToolbar().getContext().setTheme(R.style.ActionBarDark);
        } else {
            getToolbar().getContext().setTheme(R.style.ActionBarLight);
        }

        // On API 30+, a light header gets dark status bar icons and a dark header clears that
        // flag. The second argument limits the change to that one flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                if (!ColorUtils.isColorDark(headerColor)) {
                    windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                } else {
                    windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
            }
        }

        // On API 35+, each insets pass paints the decor view with the blended header colour and
        // zeroes its padding. The insets are returned unchanged, so child views still receive
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsets onApplyWindowInsets(@NonNull View view, @NonNull WindowInsets windowInsets) {

                    int statusBarColor = ContextCompat.getColor(ThemedActivity.this, R.color.status_bar);

                    view.setBackgroundColor(ColorUtils.mergeColors(headerColor, statusBarColor));

                    view.setPadding(0, 0, 0, 0);

                    return windowInsets;
                }
            });
        }
    }

    /**
     * Must return the toolbar that holds the title, subtitle and logo views; every theme setter
     * uses it.
     */
    public abstract Toolbar getToolbar();

    public abstract View getContent();
}

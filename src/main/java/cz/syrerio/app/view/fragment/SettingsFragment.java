package cz.syrerio.app.view.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.internal.PreferenceImageView;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;

import timber.log.Timber;

/**
 * This fragment allows you to change following settings:
 * <ul>
 *     <li>Language</li>
 *     <li>Account deletion (if it's allowed)</li>
 *     <li>Notification regions</li>
 *     <li>Code</li>
 * </ul>
 * Note: to be able to use this fragment, the context it's attached to must implement {@link SettingsFragment.SettingsListener}.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    // ARGUMENTS
    private static final String ARG_THEME = "theme";

    // Variables
    private Theme mTheme;
    private SettingsListener mSettingsListener;

    /**
     * SettingsFragment must be instantiated by this factory method.
     *
     * @param theme Theme data
     */
    public static SettingsFragment newInstance(Theme theme) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // Theme must be Serializable, because it travels in the arguments Bundle.
        args.putSerializable(ARG_THEME, theme);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Allows the parent context to respond to specified actions:
     * <ul>
     *     <li>Change language click</li>
     *     <li>Delete account click</li>
     *     <li>Change notification regions click</li>
     *     <li>Change code click</li>
     * </ul>
     */
    public interface SettingsListener {
        void onChangeLanguageClick();
        void onDeleteAccountClick();
        void onChangeNotificationRegionsClick();
        void onChangeCodeClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement SettingsListener, the ClassCastException is only
            // logged and mSettingsListener stays null. Clicks are then consumed without any
            // action.
            mSettingsListener = (SettingsListener) context;
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTheme = (Theme) getArguments().getSerializable(ARG_THEME);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mTheme comes only from the arguments set by newInstance. It is dereferenced here and in
        // the row listener without a null check.
        view.setBackgroundColor(ColorUtils.parseColor(mTheme.getContentColor()));

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getContext());

        // Find preference categories
        PreferenceCategory languageCategory = findPreference("preference_category_language");
        PreferenceCategory accountCategory = findPreference("preference_category_account");
        PreferenceCategory notificationRegionsCategory = findPreference("preference_category_notification_regions");
        PreferenceCategory codeCategory = findPreference("preference_category_code");

        // If app is multi-language, make language category visible
        if (languageCategory != null && sharedPreferencesManager.isMultiLanguage()) {
            languageCategory.setVisible(true);
        }

        // If account deletion is enabled and user has logged in, make account category visible
        if (accountCategory != null && mTheme.getAccountDeletionEnabled()
                && sharedPreferencesManager.isLoggedIn()) {
            accountCategory.setVisible(true);
        }

        // If notification regions are set, make notification regions category visible
        if (notificationRegionsCategory != null && sharedPreferencesManager.getNotificationRegionsSet()) {
            notificationRegionsCategory.setVisible(true);
        }

        // If app has code, make code category visible
        if (codeCategory != null && sharedPreferencesManager.getAppHasCode()) {
            codeCategory.setVisible(true);
        }

        return view;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Get RecyclerView
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);

        // Colors are applied every time a row is attached, not once. This means rows that
        // RecyclerView creates or rebinds while scrolling also get the theme.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            // When view is attached
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Find child views
                PreferenceImageView preferenceImage = view.findViewWithTag("preference_image");
                TextView preferenceTitle = view.findViewWithTag("preference_title");
                TextView preferenceCurrentLanguage = view.findViewWithTag("preference_current_language");

                // If preferenceImage isn't null, set its color
                if (preferenceImage != null) {
                    // The icon is tinted with the content text color at 75% alpha. SRC_ATOP keeps
                    // the icon's own shape and transparency.
                    preferenceImage.setColorFilter(
                            ColorUtils.getColorWithAlpha(ColorUtils.parseColor(mTheme.getContentTextColor()), 0.75F),
                            PorterDuff.Mode.SRC_ATOP);
                }

                // If preferenceTitle isn't null, set its color
                if (preferenceTitle != null) {
                    preferenceTitle.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));
                }

                // If preferenceCurrentLanguage isn't null, set its color
                if (preferenceCurrentLanguage != null) {
                    preferenceCurrentLanguage.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));
                }
            }

            // When view is detached
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });

        return recyclerView;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        // Preference: Change language
        if (key.equals(getString(R.string.preference_change_language_key))) {
            if (mSettingsListener != null) {
                mSettingsListener.onChangeLanguageClick();
            }
            // The click is reported as handled even when there is no listener.
            return true;
        }

        // Preference: Delete account
        if (key.equals(getString(R.string.preference_delete_account_key))) {
            if (mSettingsListener != null) {
                mSettingsListener.onDeleteAccountClick();
            }
            return true;
        }

        // Preference: Change notification regions
        if (key.equals(getString(R.string.preference_change_notification_regions_key))) {
            if (mSettingsListener != null) {
                mSettingsListener.onChangeNotificationRegionsClick();
            }
            return true;
        }

        // Preference: Change code
        if (key.equals(getString(R.string.preference_change_code_key))) {
            if (mSettingsListener != null) {
                mSettingsListener.onChangeCodeClick();
            }
            return true;
        }

        // Unknown keys return false, leaving the click to the default preference handling.
        return false;
    }
}

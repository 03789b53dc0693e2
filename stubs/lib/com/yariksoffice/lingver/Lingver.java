/*
 * Stand-in for the Lingver library (com.yariksoffice.lingver), which the package registry does not
 * serve. Only the members the app calls: it keeps the chosen language in its own preferences and
 * applies it to the process default, the application and the given context.
 */
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Sets and keeps the app's locale across starts.
 */
public final class Lingver {

    private static final String PREFERENCES = "lingver_preferences";
    private static final String KEY_LANGUAGE = "language";

    private static Lingver instance;

    private final Application application;

    private Lingver(Application application) {
        this.application = application;
    }

    /**
     * Applies the stored language, if any, to the starting process.
     */
    public static Lingver init(Application application) {
        instance = new Lingver(application);
        String language = instance.preferences().getString(KEY_LANGUAGE, null);
        if (language != null) {
            instance.apply(application, new Locale(language));
        }
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver.init(Application) has not been called");
        }
        return instance;
    }

    /**
     * Stores the language and applies it to the process, the application and the context.
     */
    public void setLocale(Context context, String language) {
        preferences().edit().putString(KEY_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        apply(application, locale);
        apply(context, locale);
    }

    private SharedPreferences preferences() {
        return application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

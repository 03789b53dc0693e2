/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), which the package registry does
 * not serve. Nothing is sent: each event goes to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Logs the events the app reports.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Timber.i("analytics event %s %s", name, params);
    }

    /** Event names. */
    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    /** Event parameter names. */
    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }
}

/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which the package registry does not serve.
 * Only the members the app calls; each "info" toast is a plain Android Toast.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Builds plain toasts for the app's "info" messages.
 */
public final class Toasty {

    private static boolean allowQueue = true;
    private static Toast lastToast;

    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, @StringRes int message) {
        return info(context, context.getString(message), Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, @StringRes int message, int duration) {
        return info(context, context.getString(message), duration);
    }

    /**
     * Without the queue a new toast cancels the one still showing.
     */
    public static Toast info(Context context, CharSequence message, int duration) {
        if (!allowQueue && lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, message, duration);
        return lastToast;
    }

    /**
     * Process-wide toast settings; apply() makes them take effect.
     */
    public static class Config {

        private boolean allowQueue = true;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply() {
            Toasty.allowQueue = allowQueue;
        }
    }
}

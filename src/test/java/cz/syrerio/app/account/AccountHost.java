package cz.syrerio.app.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import cz.syrerio.seniorpas.Launcher;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

/**
 * Test helper of the account flows: starts the app from its launcher (for another app code, as
 * the launching intent's extras are handed on to the loading screen) and works its forms and
 * dialogs.
 */
final class AccountHost {

    static final long WAIT_MS = 15000;

    private AccountHost() {
    }

    static <T extends Activity> T launch(Launcher.Host host, int appCode, Class<T> screen) throws InterruptedException {
        return launch(host, appCode, -1L, screen);
    }

    /**
     * @param sectionId the main screen's item to open first, as its drawer click would (-1 none)
     */
    static <T extends Activity> T launch(Launcher.Host host, int appCode, long sectionId, Class<T> screen)
            throws InterruptedException {
        host.start(Launcher.launcherIntent().putExtra("app_code", appCode).putExtra("section_identifier", sectionId));
        return until(host, screen);
    }

    static <T extends Activity> T until(Launcher.Host host, Class<T> screen) throws InterruptedException {
        return host.until(WAIT_MS, screen, a -> true);
    }

    /**
     * Runs until a dialog shows on the screen and returns it.
     */
    static AlertDialog dialog(Launcher.Host host) throws InterruptedException {
        host.runUntil(WAIT_MS, a -> shownDialog(a) != null);
        AlertDialog dialog = shownDialog(host.current());
        if (dialog == null) {
            throw new AssertionError("no dialog, shown: " + host.describe(host.current()));
        }
        return dialog;
    }

    static AlertDialog shownDialog(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        AlertDialog found = null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() instanceof AlertDialog
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                found = (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        return found;
    }

    static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Types into the dialog's input (if any) and presses its positive button.
     */
    static void ok(AlertDialog dialog, String input) {
        if (input != null) {
            EditText field = dialog.findViewById(cz.syrerio.app.R.id.dialog_input);
            field.setText(input);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
    }

    static void type(Activity activity, int inputLayoutId, String text) {
        TextInputLayout layout = activity.findViewById(inputLayoutId);
        layout.getEditText().setText(text);
    }

    static CharSequence error(Activity activity, int inputLayoutId) {
        return ((TextInputLayout) activity.findViewById(inputLayoutId)).getError();
    }

    static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    /**
     * The live activity of a class, such as the one a screen was started for result from.
     */
    static <T extends Activity> T created(Class<T> screen) {
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (screen.isInstance(activity) && stage != Stage.DESTROYED) {
                    return screen.cast(activity);
                }
            }
        }
        throw new AssertionError("no " + screen.getSimpleName());
    }
}

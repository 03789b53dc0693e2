/*
 * Takes the theme and text from the argument Bundle and builds an AlertDialog with Login as the
 * positive button and Register as the neutral one. Button colours are applied in an OnShowListener
 * because the buttons only exist once the dialog is shown. A click is passed to the host activity
 * only if, at that moment, it implements LoginRegisterListener; otherwise the button just closes
 * the dialog.
 */
package cz.syrerio.app.view.dialog.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.ColorUtils;

/**
 * Asks a logged-out user to log in or register, with the theme's login and register colours on
 * the buttons. The host activity handles the choice when it is a LoginRegisterListener.
 */
public class LoginRegisterDialogFragment extends DialogFragment {

    /**
     * Bundle keys; the theme must be Serializable to be stored under its key.
     */
    private static final String ARG_THEME = "theme";
    private static final String ARG_TEXT = "text";

    /**
     * Implemented by the activity that shows the dialog.
     */
    public interface LoginRegisterListener {
        void onLoginClick();

        void onRegisterClick();
    }

    public static LoginRegisterDialogFragment newInstance(Theme theme, String text) {
        LoginRegisterDialogFragment fragment = new LoginRegisterDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_THEME, theme);
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Theme theme = (Theme) args.getSerializable(ARG_THEME);
        String text = args.getString(ARG_TEXT);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setMessage(text != null && !text.isEmpty() ? text : getString(R.string.login_register_dialog_text))
                .setPositiveButton(R.string.login_register_dialog_login, (d, which) -> {
                    // The activity is looked up at click time rather than at creation, so after
                    // re-creation the current host gets the call.
                    if (getActivity() instanceof LoginRegisterListener) {
                        ((LoginRegisterListener) getActivity()).onLoginClick();
                    }
                })
                .setNeutralButton(R.string.login_register_dialog_register, (d, which) -> {
                    if (getActivity() instanceof LoginRegisterListener) {
                        ((LoginRegisterListener) getActivity()).onRegisterClick();
                    }
                })
                .create();

        // With no theme, both buttons keep their default colours.
        if (theme != null) {
            // AlertDialog.getButton returns null until the dialog has been shown, so the colouring
            // waits for the show event.
            dialog.setOnShowListener(d -> {
                // Each colour is optional; a missing one leaves that button's default colour in
                // place.
                if (theme.getLoginColor() != null) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorUtils.parseColor(theme.getLoginColor()));
                }
                if (theme.getRegisterColor() != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ColorUtils.parseColor(theme.getRegisterColor()));
                }
            });
        }
        return dialog;
    }
}

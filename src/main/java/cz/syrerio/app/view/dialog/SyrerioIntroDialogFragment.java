/*
 * Keeps the text and the button label in the argument Bundle, and onCreateDialog builds a
 * single-button AlertDialog from them, with no title. The listener type is borrowed from
 * SyrerioDialogFragment and, as there, is held only in a field, not in the arguments.
 */
package cz.syrerio.app.view.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.R;

/**
 * The app data's intro dialog: its text and one button (the app data's button text, else OK).
 */
public class SyrerioIntroDialogFragment extends DialogFragment {

    /**
     * Bundle keys for the two newInstance parameters.
     */
    private static final String ARG_TEXT = "text";
    private static final String ARG_BUTTON_TEXT = "button_text";

    private SyrerioDialogFragment.OnButtonClickListener mOnButtonClickListener;

    public static SyrerioIntroDialogFragment newInstance(String text, String buttonText) {
        SyrerioIntroDialogFragment fragment = new SyrerioIntroDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putString(ARG_BUTTON_TEXT, buttonText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener gets null: the intro dialog has no input.
     */
    public void setOnButtonClickListener(SyrerioDialogFragment.OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String buttonText = args.getString(ARG_BUTTON_TEXT);
        // A null or "" label falls back to the OK string resource. Any other label is used as
        // given.
        if (buttonText == null || buttonText.isEmpty()) {
            buttonText = getString(R.string.dialog_ok);
        }

        return new AlertDialog.Builder(requireContext())
                .setMessage(args.getString(ARG_TEXT))
                .setPositiveButton(buttonText, (dialog, which) -> {
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.onButtonClick(null);
                    }
                })
                .create();
    }
}

/*
 * Each newInstance parameter is stored in the fragment's argument Bundle, and onCreateDialog reads
 * them back to assemble an AlertDialog, so the framework can rebuild the dialog from the arguments
 * alone. The listener lives only in a field. A fragment re-created by the system has no listener
 * until setOnButtonClickListener is called again, and its button then only closes the dialog.
 */
package cz.syrerio.app.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.R;
import cz.syrerio.app.utils.DimensionsUtils;

/**
 * The app's alert dialog: an optional title and message, an OK (or Yes) button, an optional Cancel
 * button, and a text input that shows only when a hint is given. The button listener gets the
 * typed text ("" without an input); Cancel just closes.
 */
public class SyrerioDialogFragment extends DialogFragment {

    /**
     * Bundle keys, one for each newInstance parameter.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_YES_BUTTON = "yes_button";
    private static final String ARG_CANCEL_BUTTON = "cancel_button";
    private static final String ARG_HINT = "hint";
    private static final String ARG_INPUT_TYPE = "input_type";

    /**
     * May be null; the positive button then only dismisses the dialog.
     */
    private OnButtonClickListener mOnButtonClickListener;

    /**
     * Receives the dialog's text input when the positive button is pressed.
     */
    public interface OnButtonClickListener {
        void onButtonClick(String text);
    }

    public static SyrerioDialogFragment newInstance(String title, String message) {
        // Short form: OK button, no Cancel, and a null hint, so no input is made and the input
        // type is never read.
        return newInstance(title, message, false, false, null, InputType.TYPE_CLASS_TEXT);
    }

    public static SyrerioDialogFragment newInstance(String title, String message, boolean hasPositiveYesButton,
                                                    boolean hasCancelButton, String hintText, int inputType) {
        // The arguments go into a Bundle, not a constructor, so the framework can re-create the
        // fragment through its no-argument constructor.
        SyrerioDialogFragment fragment = new SyrerioDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_YES_BUTTON, hasPositiveYesButton);
        args.putBoolean(ARG_CANCEL_BUTTON, hasCancelButton);
        args.putString(ARG_HINT, hintText);
        args.putInt(ARG_INPUT_TYPE, inputType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        String title = args.getString(ARG_TITLE);
        // Empty strings are skipped as well as null, so "" gives no title area. The message is
        // handled the same way.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        String message = args.getString(ARG_MESSAGE);
        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        EditText input = null;
        String hint = args.getString(ARG_HINT);
        // Only a null hint leaves the input out; a hint of "" still adds an input, with a blank
        // hint.
        if (hint != null) {
            input = new EditText(requireContext());
            // A fixed id gives the EditText a key for Android's view state saving, so typed text
            // can be restored.
            input.setId(R.id.dialog_input);
            input.setHint(hint);
            int inputType = args.getInt(ARG_INPUT_TYPE);
            // A variation without a class (e.g. a visible password) is a text variation.
            if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
                // For example, TYPE_TEXT_VARIATION_VISIBLE_PASSWORD alone has zero class bits and
                // gains TYPE_CLASS_TEXT, while TYPE_CLASS_NUMBER passes unchanged.
                inputType |= InputType.TYPE_CLASS_TEXT;
            }
            input.setInputType(inputType);
            // 20 dp is converted to pixels for the screen density and applied to the left and
            // right only.
            int padding = DimensionsUtils.pxFromDp(requireContext(), 20f);
            builder.setView(input, padding, 0, padding, 0);
        }

        // The lambda needs an effectively final variable, and input is reassigned above.
        final EditText textInput = input;
        builder.setPositiveButton(args.getBoolean(ARG_YES_BUTTON) ? R.string.dialog_yes : R.string.dialog_ok,
                (dialog, which) -> {
                    if (mOnButtonClickListener != null) {
                        // Passes "" when there is no input, so this dialog's listener never
                        // receives null.
                        mOnButtonClickListener.onButtonClick(textInput != null ? textInput.getText().toString() : "");
                    }
                });
        if (args.getBoolean(ARG_CANCEL_BUTTON)) {
            // A null click listener makes Cancel dismiss the dialog and nothing more.
            builder.setNegativeButton(R.string.dialog_cancel, null);
        }

        return builder.create();
    }
}

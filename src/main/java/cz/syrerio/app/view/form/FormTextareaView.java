/*
 * Multi-line text field with the same name, checks and sent value, whose input wraps, capitalises
 * sentences and shows at least three lines.
 */
package cz.syrerio.app.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

/**
 * Multi-line text input.
 */
@SuppressLint("ViewConstructor")
public class FormTextareaView extends FormTextView {

    public FormTextareaView(Context context, boolean required) {
        super(context, required);

        mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mInput.setSingleLine(false);
        mInput.setMinLines(3);
        mInput.setGravity(Gravity.TOP | Gravity.START);
    }
}

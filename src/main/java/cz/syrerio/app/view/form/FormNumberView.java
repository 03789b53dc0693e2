/*
 * Number form item: the same checks and sent line as the text field, with a keyboard for numbers
 * that may carry a sign and a decimal point.
 */
package cz.syrerio.app.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;

/**
 * Number input: a text input with the numeric keyboard.
 */
@SuppressLint("ViewConstructor")
public class FormNumberView extends FormTextView {

    public FormNumberView(Context context, boolean required) {
        super(context, required);

        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }
}

/*
 * Single-line text form item whose EditText hint doubles as the field's name, so getName reads the
 * hint back and returns null when none was set. Emptiness and the sent value both use the trimmed
 * text, so input of only spaces counts as empty and is sent as an empty value.
 */
package cz.syrerio.app.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.EditText;

import cz.syrerio.app.R;

/**
 * Single-line text input whose hint is the field's name.
 */
@SuppressLint("ViewConstructor")
public class FormTextView extends BaseFormFrameLayoutView {
    /**
     * Protected so subclasses can change its input type and layout after this constructor has
     * inflated it.
     */
    protected final EditText mInput;

    public FormTextView(Context context, boolean required) {
        super(context, required);

        inflate(context, R.layout.form_text, this);
        mInput = findViewById(R.id.form_text_input);
    }

    public void setTextHint(String hint) {
        mInput.setHint(hint);
    }

    /**
     * Colour of the hint and the underline.
     */
    public void setColor(int color) {
        mInput.setHintTextColor(color);
        mInput.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * Colour of the entered text.
     */
    public void setTextColor(int color) {
        mInput.setTextColor(color);
    }

    @Override
    public boolean isEmpty() {
        return mInput.getText().toString().trim().isEmpty();
    }

    @Override
    public String getName() {
        return mInput.getHint() != null ? mInput.getHint().toString() : null;
    }

    @Override
    public void reset() {
        mInput.setText("");
    }

    @Override
    public String getFormText() {
        return getFormLine(getName(), mInput.getText().toString().trim());
    }
}

/*
 * Heading placed among the form inputs: it shows a title and a divider and takes no value. isEmpty
 * always returns false and getFormText an empty string, so checks and the joined form text pass
 * over it.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.TextView;

import cz.syrerio.app.R;

/**
 * A heading with a divider line. It holds no input, so it is never empty and sends nothing.
 */
public class FormTitleView extends BaseFormFrameLayoutView {
    private final TextView mTitle;

    public FormTitleView(Context context) {
        // Passes required as false, since a heading has no value to demand.
        super(context, false);

        inflate(context, R.layout.form_title, this);
        mTitle = findViewById(R.id.form_title_text);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setDividerColor(int color) {
        findViewById(R.id.form_title_divider).setBackgroundColor(color);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getName() {
        return mTitle.getText().toString();
    }

    @Override
    public void reset() {
    }

    @Override
    public String getFormText() {
        return "";
    }
}

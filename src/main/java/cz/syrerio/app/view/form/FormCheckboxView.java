/*
 * Inflates form_checkbox into itself; setItems then adds one CheckBox per FieldItem to the items
 * container. getChecked walks that container and collects the labels of checked boxes, and both
 * isEmpty and getFormText are built on it. The field's name is read back from the title text.
 */
package cz.syrerio.app.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.FieldItem;

import java.util.ArrayList;

/**
 * A title over one check box per item of the field. It is empty while none is checked, and sends
 * the checked items' names.
 */
@SuppressLint("ViewConstructor")
public class FormCheckboxView extends BaseFormFrameLayoutView {
    private final TextView mTitle;
    private final LinearLayout mItems;

    public FormCheckboxView(Context context, boolean required) {
        super(context, required);

        // Inflating into this frame must come before the lookups, or findViewById would find
        // nothing.
        inflate(context, R.layout.form_checkbox, this);
        mTitle = findViewById(R.id.form_checkbox_title);
        mItems = findViewById(R.id.form_checkbox_items);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /**
     * Appends and removes nothing, so a second call adds another set of boxes. The tint gives the
     * box the same colour as its label.
     */
    public void setItems(ArrayList<FieldItem> items, int textColor) {
        for (FieldItem item : items) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(item.getName());
            checkBox.setTextColor(textColor);
            checkBox.setButtonTintList(ColorStateList.valueOf(textColor));
            mItems.addView(checkBox);
        }
    }

    @Override
    public boolean isEmpty() {
        return getChecked().isEmpty();
    }

    @Override
    public String getName() {
        // The title doubles as the field name, so an empty title gives a line starting ": ".
        return mTitle.getText().toString();
    }

    @Override
    public void reset() {
        // Each child is cast to CheckBox, which holds as long as only setItems adds views to the
        // container.
        for (int i = 0; i < mItems.getChildCount(); i++) {
            ((CheckBox) mItems.getChildAt(i)).setChecked(false);
        }
    }

    @Override
    public String getFormText() {
        // With the title "Days" and Mon and Fri checked, this gives "Days: Mon, Fri\n"; with none
        // checked, "Days: \n".
        return getFormLine(getName(), String.join(", ", getChecked()));
    }

    /**
     * Labels are collected in container order. Two items with the same name both appear.
     */
    private ArrayList<String> getChecked() {
        ArrayList<String> checked = new ArrayList<>();
        for (int i = 0; i < mItems.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) mItems.getChildAt(i);
            if (checkBox.isChecked()) {
                checked.add(checkBox.getText().toString());
            }
        }
        return checked;
    }
}

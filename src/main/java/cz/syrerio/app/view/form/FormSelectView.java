/*
 * Single-choice form item built on a Spinner whose adapter reads mLabels directly. Index 0 holds
 * the field name set through setTextHint and means no choice. setItems appends the item names
 * after it, so the item at list index i sits at label index i + 1. isEmpty, getName and
 * getFormText all read the spinner's position against that list, and every setter notifies the
 * adapter so the rows show new labels or colours.
 */
package cz.syrerio.app.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.FieldItem;

import java.util.ArrayList;

/**
 * Drop-down of the field's items. Its first entry is the field's name, which stands for "nothing
 * chosen".
 */
@SuppressLint("ViewConstructor")
public class FormSelectView extends BaseFormFrameLayoutView {
    private final Spinner mSpinner;
    private final ArrayList<String> mLabels = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;
    private int mColor;
    private int mTextColor;

    public FormSelectView(Context context, boolean required) {
        super(context, required);

        inflate(context, R.layout.form_select, this);
        mSpinner = findViewById(R.id.form_select_spinner);

        // Reserves index 0 before any hint arrives, so setTextHint can always replace it rather
        // than add.
        mLabels.add("");
        // The adapter is given mLabels itself, so later changes to the list reach it after
        // notifyDataSetChanged.
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, mLabels) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The name entry looks like a hint, a chosen item like entered text.
                view.setTextColor(position == 0 ? mColor : mTextColor);
                return view;
            }
        };
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
    }

    public void setTextHint(String hint) {
        mLabels.set(0, hint != null ? hint : "");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Colour of the name entry and the underline.
     */
    public void setColor(int color) {
        mColor = color;
        mSpinner.setBackgroundTintList(ColorStateList.valueOf(color));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Colour of a chosen item.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends, so a second call lists the items again after the first set; the name entry stays
     * first.
     */
    public void setItems(ArrayList<FieldItem> items) {
        for (FieldItem item : items) {
            mLabels.add(item.getName());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        // Position 0 is the name entry, and a negative position means nothing is selected; both
        // count as empty.
        return mSpinner.getSelectedItemPosition() <= 0;
    }

    @Override
    public String getName() {
        return mLabels.get(0);
    }

    @Override
    public void reset() {
        mSpinner.setSelection(0);
    }

    @Override
    public String getFormText() {
        // With no choice the value is an empty string, not the name entry's text; at position 2 it
        // is mLabels.get(2), the second item's name.
        return getFormLine(getName(), isEmpty() ? "" : mLabels.get(mSpinner.getSelectedItemPosition()));
    }
}

package cz.syrerio.app.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Form item laid out in a FrameLayout; it keeps whether the item is required.
 */
@SuppressLint("ViewConstructor")
public abstract class BaseFormFrameLayoutView extends FrameLayout implements IFormView {
    private final boolean mRequired;

    public BaseFormFrameLayoutView(Context context, boolean required) {
        super(context);
        mRequired = required;
    }

    @Override
    public boolean isRequired() {
        return mRequired;
    }

    /**
     * @return the "label: value" line of the sent text
     */
    protected static String getFormLine(String name, String value) {
        return (name != null ? name : "") + ": " + value + "\n";
    }
}

/*
 * Extends the library's divider, and after the library has bound it, repaints the divider view
 * with the colour given through withColor.
 */
package cz.syrerio.app.view.drawer;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;

import cz.syrerio.app.R;

import java.util.List;

/**
 * A divider line in a colour of its own (0 = transparent).
 */
public class CustomDividerDrawerItem extends DividerDrawerItem {

    private int mColor;

    public CustomDividerDrawerItem withColor(@ColorInt int color) {
        mColor = color;
        return this;
    }

    @Override
    public void bindView(@NonNull ViewHolder holder, @NonNull List<Object> payloads) {
        super.bindView(holder, payloads);
        // Written after super.bindView, so this is the last colour set on the divider view.
        holder.itemView.findViewById(R.id.material_drawer_divider).setBackgroundColor(mColor);
    }
}

/*
 * The fluent withX setters store colours, and bindView applies them, together with the base item's
 * name and icon, to one TextView styled as a button. getType and getLayoutRes give this row its
 * own view type and layout in the drawer's list, so recycled holders are only reused for this kind
 * of row.
 */
package cz.syrerio.app.view.drawer;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.BaseDrawerItem;

import cz.syrerio.app.R;

import java.util.List;

/**
 * A drawer row drawn as a coloured button with the section's icon and name. The row itself takes
 * the click, so the drawer's item listener gets it.
 */
public class CustomButtonDrawerItem extends BaseDrawerItem<CustomButtonDrawerItem, CustomButtonDrawerItem.ViewHolder> {

    /**
     * Both colours default to 0, which is transparent, until their withX setter is called.
     */
    private int mButtonColor;
    private int mButtonTextColor;

    public CustomButtonDrawerItem withButtonColor(@ColorInt int buttonColor) {
        mButtonColor = buttonColor;
        return this;
    }

    public CustomButtonDrawerItem withButtonTextColor(@ColorInt int buttonTextColor) {
        mButtonTextColor = buttonTextColor;
        return this;
    }

    @Override
    public int getType() {
        return R.id.drawer_item_button;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_item_button;
    }

    @Override
    public void bindView(@NonNull ViewHolder holder, @NonNull List<Object> payloads) {
        // The base binding runs first, so the button settings below are the last written.
        super.bindView(holder, payloads);

        holder.button.setText(getName() != null ? getName().getText() : null);
        holder.button.setTextColor(mButtonTextColor);
        // A tint rather than a new background, so the layout's button shape stays and only its
        // colour changes.
        holder.button.setBackgroundTintList(ColorStateList.valueOf(mButtonColor));
        // The icon is placed at the start edge, which is the left in left-to-right layouts and the
        // right otherwise, at its intrinsic size. A null name or icon clears that part.
        holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getIcon() != null ? getIcon().getIcon() : null, null, null, null);

        // The library's post-bind hook runs last so it sees the fully filled row.
        onPostBindView(this, holder.itemView);
    }

    @NonNull
    @Override
    public ViewHolder getViewHolder(@NonNull View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView button;

        ViewHolder(View view) {
            super(view);
            button = view.findViewById(R.id.drawer_button);
        }
    }
}

/*
 * The fluent setters store a drawable and a text colour, and bindView applies them, with the base
 * item's name and typeface, to the tile's image and label. getType and getLayoutRes give the tile
 * its own view type and layout in the drawer's list.
 */
package cz.syrerio.app.view.drawer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.BaseDrawerItem;

import cz.syrerio.app.R;

import java.util.List;

/**
 * A grid tile of the tile menu (menu type 2): a large image above the section's name.
 */
public class CustomTileDrawerItem extends BaseDrawerItem<CustomTileDrawerItem, CustomTileDrawerItem.ViewHolder> {

    /**
     * A null image leaves the tile's image view empty.
     */
    private Drawable mImage;
    /**
     * Defaults to 0, which is transparent, until withTileTextColor is called.
     */
    private int mTileTextColor;

    public CustomTileDrawerItem withImage(Drawable image) {
        mImage = image;
        return this;
    }

    public CustomTileDrawerItem withTileTextColor(@ColorInt int tileTextColor) {
        mTileTextColor = tileTextColor;
        return this;
    }

    @Override
    public int getType() {
        // Its own view type id keeps tiles from reusing holders of other drawer rows.
        return R.id.drawer_item_tile;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_item_tile;
    }

    @Override
    public void bindView(@NonNull ViewHolder holder, @NonNull List<Object> payloads) {
        // The base binding runs first, so the tile's own settings below are the last written.
        super.bindView(holder, payloads);

        holder.name.setText(getName() != null ? getName().getText() : null);
        holder.name.setTextColor(mTileTextColor);
        holder.name.setTypeface(getTypeface());
        holder.image.setImageDrawable(mImage);

        // The library's post-bind hook runs after the row is filled.
        onPostBindView(this, holder.itemView);
    }

    @NonNull
    @Override
    public ViewHolder getViewHolder(@NonNull View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.drawer_tile_image);
            name = view.findViewById(R.id.drawer_tile_name);
        }
    }
}

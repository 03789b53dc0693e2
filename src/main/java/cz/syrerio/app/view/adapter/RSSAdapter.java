/*
 * Inflates item_rss once per holder and fills it on each bind from the RSSItem at that position.
 * Every field goes through setText, which hides it when it has no text, so rows show no blank
 * gaps. Taps go to the listener given at construction.
 */
package cz.syrerio.app.view.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.rss.RSSItem;
import cz.syrerio.app.utils.ColorUtils;

import java.util.List;

/**
 * RecyclerView adapter for feed items: title, date and the description's plain text, in the
 * theme's content text colour. It shows the list it was given, which the caller fills.
 */
public class RSSAdapter extends RecyclerView.Adapter<RSSAdapter.ViewHolder> {

    /**
     * Told which adapter position was tapped.
     */
    public interface RecyclerViewClickListener {
        void onClick(View v, int position);
    }

    /**
     * Both getItemCount and binding read this list directly, so changes must be followed by a
     * notify call before the RecyclerView shows them.
     */
    private final List<RSSItem> mItems;
    private final Theme mTheme;
    private final RecyclerViewClickListener mListener;

    public RSSAdapter(List<RSSItem> items, Theme theme, RecyclerViewClickListener listener) {
        mItems = items;
        mTheme = theme;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rss, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RSSItem item = mItems.get(position);
        // Parsed on every bind rather than once, so the colour follows whatever the theme object
        // returns at that moment.
        int textColor = ColorUtils.parseColor(mTheme.getContentTextColor());

        setText(holder.title, item.title, textColor);
        setText(holder.date, item.pubDate, textColor);
        // The description is HTML and is shown as plain text, so "<p>News</p>" becomes "News". A
        // null description stays null, and a description that is only markup becomes "", so both
        // hide the view.
        setText(holder.description, item.description != null
                ? Html.fromHtml(item.description, Html.FROM_HTML_MODE_COMPACT).toString().trim() : null, textColor);

        // A new listener is set on every bind, replacing the one from a recycled row. The position
        // is read when the row is tapped, not captured here, so a row that moved since binding
        // reports where it is now.
        holder.itemView.setOnClickListener(v -> mListener.onClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Null or "" hides the view. Visibility is set both ways because a recycled holder keeps its
     * last state. The colour is only applied when the view is shown.
     */
    private static void setText(TextView view, String text, int color) {
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
            view.setTextColor(color);
        }
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding does not search the view
     * tree.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView description;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_rss_title);
            date = view.findViewById(R.id.item_rss_date);
            description = view.findViewById(R.id.item_rss_description);
        }
    }
}

/*
 * Keeps two lists: the full one, read only by the filter, and a filtered copy, which is all that
 * getCount, getItem and getView see. The Filter rebuilds the copy by lower-casing the query and
 * each item's text from getText and keeping the items that contain it. setItems replaces both
 * lists. convertResultToString lets a chosen row turn into the same text that was matched.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.SearchSuggestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dropdown adapter of the search view. It holds article suggestions or keywords and shows those
 * whose text contains the typed query, ignoring case. A suggestion shows its article name in bold.
 */
public class SearchSuggestionAdapter<T> extends BaseAdapter implements Filterable {

    private final Context mContext;
    /**
     * A wildcard type, so setItems can take any element type. Only the filter reads this list.
     */
    private List<?> mItems;
    /**
     * What the dropdown shows. It starts as a copy of all items, so everything is listed before
     * the first filtering.
     */
    private List<Object> mFilteredItems;

    public SearchSuggestionAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
        mFilteredItems = new ArrayList<>(items);
    }

    /**
     * Resets the shown list to every new item. It stays that way until the view filters again,
     * even if a query is still typed.
     */
    public void setItems(List<?> items) {
        mItems = items;
        mFilteredItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFilteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so an id names a different item after each filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views coming from this adapter's one-line dropdown layout,
        // whose root is a TextView.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        Object item = getItem(position);
        if (item instanceof SearchSuggestionItem) {
            SearchSuggestionItem suggestion = (SearchSuggestionItem) item;
            SpannableString text = new SpannableString(suggestion.getText());
            // Clamped so that a highlight longer than the text cannot put the span past its end.
            // For example, a length of 10 on "Tea" bolds characters 0 to 3.
            int boldLength = Math.min(suggestion.getHighlightLength(), text.length());
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, boldLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(text);
        } else {
            view.setText(getText(item));
        }
        return view;
    }

    /**
     * One text serves display, matching and the string a chosen row becomes. Other types fall back
     * to String.valueOf, so a null item reads as "null".
     */
    private static String getText(Object item) {
        if (item instanceof SearchSuggestionItem) {
            return ((SearchSuggestionItem) item).getText();
        } else if (item instanceof SearchKeywordItem) {
            return ((SearchKeywordItem) item).getKeyword();
        }
        return String.valueOf(item);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes "", which every text contains, so an empty query lists
                // all items. Locale.ROOT keeps the lower-casing the same on every device locale;
                // "Pra" becomes "pra" and matches "Old Prague".
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                List<Object> found = new ArrayList<>();
                for (Object item : mItems) {
                    if (getText(item).toLowerCase(Locale.ROOT).contains(query)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the list built by performFiltering and redraws the dropdown.
                mFilteredItems = (List<Object>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text a picked row turns into when it is written to the search field.
                return getText(resultValue);
            }
        };
    }
}

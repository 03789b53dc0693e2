/*
 * Turns a search field into a picker whose drop-down offers either article suggestions or
 * keywords, and reports the picked entry to a listener. Only one kind is shown at a time: each
 * setter swaps the shared adapter's content and the query hint. The view reaches into SearchView's
 * inner text field by its appcompat id to attach the adapter and click handler, and into the edit
 * frame to change its margins. Tapping an entry fills in and submits the query, then calls the
 * matching listener method with searchClicked false.
 */
package cz.syrerio.app.view.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.view.adapter.SearchSuggestionAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SyrerioSearchView extends SearchView implements AdapterView.OnItemClickListener {
    private OnSearchListener mOnSearchListener;

    /**
     * The view owns these lists and refills them, so the adapter always holds a list belonging to
     * this view rather than the caller's.
     */
    private List<SearchSuggestionItem> mSearchSuggestionItems;
    private List<SearchKeywordItem> mSearchKeywordItems;
    private SearchSuggestionAdapter<?> mSearchSuggestionAdapter;

    public SyrerioSearchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setQueryHint(getContext().getString(R.string.search_hint));
        mSearchSuggestionItems = new ArrayList<>();
        mSearchKeywordItems = new ArrayList<>();
        // The adapter starts empty and shows nothing until one of the setters supplies items.
        mSearchSuggestionAdapter = new SearchSuggestionAdapter<>(getContext(), new ArrayList<>());

        SearchAutoComplete searchAutoComplete = (SearchAutoComplete) findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchAutoComplete != null) {
            searchAutoComplete.setThreshold(0);
            searchAutoComplete.setTextSize(15);
            searchAutoComplete.setMovementMethod(null);
            searchAutoComplete.setAdapter(mSearchSuggestionAdapter);
            // Taps on drop-down rows are routed to onItemClick below.
            searchAutoComplete.setOnItemClickListener(this);
        } else {
            // Without the inner text field the adapter is never attached, so no suggestions
            // appear; this is only logged.
            Timber.e("Search Source text was not found");
        }

        // The frame's existing layout params are modified in place: no left margin, and a 32 dp
        // right margin converted to pixels.
        LinearLayout searchFrame = (LinearLayout) findViewById(R.id.search_edit_frame);
        if (searchFrame != null) {
            ((LinearLayout.LayoutParams) searchFrame.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) searchFrame.getLayoutParams()).rightMargin = DimensionsUtils.pxFromDp(getContext(), 32f);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is dispatched by runtime type. A String only sets and submits the query, with
        // no listener call, and any other type is ignored.
        Object item = ((SearchSuggestionAdapter) parent.getAdapter()).getItem(position);
        if (item instanceof String) {
            // Passing true as the submit flag also fires any query-text listener set on this view,
            // before the custom listener below runs.
            setQuery((String) item, true);
        } else if (item instanceof SearchSuggestionItem) {
            SearchSuggestionItem sItem = (SearchSuggestionItem) item;
            setQuery(sItem.getText(), true);

            if (mOnSearchListener != null) {
                mOnSearchListener.onSearch(sItem.getSectionId(), sItem.getArticleId(), sItem.getText(), false);
            }
        } else if (item instanceof SearchKeywordItem) {
            SearchKeywordItem kItem = (SearchKeywordItem) item;
            setQuery(kItem.getKeyword(), true);

            if (mOnSearchListener != null) {
                mOnSearchListener.onKeywordSearch(kItem, false);
            }
        }
    }

    public void setSearchSuggestionItems(List<SearchSuggestionItem> searchSuggestionItems) {
        setQueryHint(getContext().getString(R.string.search_hint));

        // Clearing and refilling replaces any earlier suggestions. A null argument makes addAll
        // throw.
        mSearchSuggestionItems.clear();
        mSearchSuggestionItems.addAll(searchSuggestionItems);
        mSearchSuggestionAdapter.setItems(mSearchSuggestionItems);
    }

    public void setSearchKeywordItems(List<SearchKeywordItem> searchKeywordItems) {
        setQueryHint(getContext().getString(R.string.search_keywords_hint));

        mSearchKeywordItems.clear();
        mSearchKeywordItems.addAll(searchKeywordItems);
        // The keyword list takes the suggestions' place in the adapter. The suggestion list is
        // kept but not shown until its setter runs again.
        mSearchSuggestionAdapter.setItems(mSearchKeywordItems);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    /**
     * Every call made by this class passes false for searchClicked.
     */
    public interface OnSearchListener {
        void onSearch(int sectionId, int articleId, String title, boolean searchClicked);

        void onKeywordSearch(SearchKeywordItem searchKeywordItem, boolean searchClicked);
    }
}

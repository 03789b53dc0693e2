package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.ArticlesFragment;

import timber.log.Timber;

/**
 * Nested article list: the child articles of one article of a section, shown by ArticlesFragment.
 * Extras: "theme", "article", and "section" either in the intent or, when too large for it, in
 * ExtendedDataHolder.
 */
public class ArticlesActivity extends ThemedActivity {
    public static final String EXTRA_ARTICLE = "article";
    public static final String EXTRA_SECTION = "section";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Timber.e("Null data in Intent");
            finish();
            return;
        }

        mTheme = (Theme) extras.getSerializable(EXTRA_THEME);
        setActivityTheme(mTheme);

        if (savedInstanceState == null) {
            // Read before the fragment is made: its arguments clear the holder's entry.
            Section section;
            ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
            if (holder.hasExtra(EXTRA_SECTION)) {
                section = (Section) holder.getExtra(EXTRA_SECTION);
            } else {
                section = (Section) extras.getSerializable(EXTRA_SECTION);
            }
            Article article = (Article) extras.getSerializable(EXTRA_ARTICLE);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.articles_container, ArticlesFragment.newInstance(section, article, mTheme, -1))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public View getContent() {
        return findViewById(R.id.articles_container);
    }
}

/*
 * Hosts the branch result list. onCreate sets up the toolbar and reads the theme from the intent
 * extras. It then builds a BranchesFragment from the section and the search filters and places it
 * in the branches container. The filters are passed on unchanged, and how they are applied is left
 * to the fragment. Back and toolbar up both close the screen with a fast fade.
 */
package cz.syrerio.seniorpas;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.seniorpas.fragment.BranchesFragment;

import java.util.ArrayList;

import timber.log.Timber;

public class BranchesActivity extends ThemedActivity {

    public static final String EXTRA_SECTION = "section";
    /**
     * Search filter keys. A missing int filter is read from the Bundle as 0, and a missing name,
     * category list or location is read as null.
     */
    public static final String EXTRA_SEARCH_NAME = "search_name";
    public static final String EXTRA_REGION_ID = "region_id";
    public static final String EXTRA_DISTRICT_ID = "district_id";
    public static final String EXTRA_CATEGORIES = "categories";
    public static final String EXTRA_LOCATION = "location";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branches);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        int paddingEnd = (int) getResources().getDimension(R.dimen.toolbar_container_padding_end);
        View toolbarContainer = mToolbar.findViewById(R.id.toolbar_container);
        toolbarContainer.setPadding(0, 0, paddingEnd, 0);
        setSupportActionBar(mToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTheme = (Theme) extras.getSerializable("theme");
            setActivityTheme(mTheme);
            Section section = (Section) extras.getSerializable(EXTRA_SECTION);

            // Without a section no fragment is added and the container stays empty.
            if (section != null) {
                // mTheme, set just above, is passed into the fragment, so the theme must be read
                // first.
                setBranchesFragment(section,
                        extras.getString(EXTRA_SEARCH_NAME),
                        extras.getInt(EXTRA_REGION_ID),
                        extras.getInt(EXTRA_DISTRICT_ID),
                        extras.getIntegerArrayList(EXTRA_CATEGORIES),
                        (Location) extras.getParcelable(EXTRA_LOCATION));
            }
        } else {
            Timber.e("Null data in Intent");
            // With no extras there is nothing to show, so the error is logged and the activity
            // closes.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fast fade instead of the default exit animation; toolbar up goes through this method
        // too.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View getContent() {
        // The content view given to the base class is the fragment container itself.
        return findViewById(R.id.branches_container);
    }

    private void setBranchesFragment(Section section, String searchName, int regionId, int districtId, ArrayList<Integer> categories, Location location) {
        Fragment fragment = BranchesFragment.newInstance(section, mTheme, searchName, regionId, districtId, categories, location);
        setFragment(fragment);
    }

    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace, not add, so a fragment already in the container is swapped out and never
        // stacked; commit schedules the transaction and does not run it at once.
        transaction.replace(R.id.branches_container, fragment);
        transaction.commit();
    }
}

/*
 * Hosts an IZSFragment. onCreate reads the theme and section from the intent extras and, when a
 * section is present, builds the fragment from the section, theme, region id and location and
 * places it in the izs container. Back and toolbar up both close the screen with a fast fade.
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
import cz.syrerio.seniorpas.fragment.IZSFragment;

import timber.log.Timber;

public class IZSActivity extends ThemedActivity {

    public static final String EXTRA_SECTION = "section";
    /**
     * A missing region id is read as 0 and a missing location as null; both are passed to the
     * fragment unchanged.
     */
    public static final String EXTRA_REGION_ID = "region_id";
    public static final String EXTRA_LOCATION = "location";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_izs);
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
            Section section = (Section) extras.getSerializable(IZSActivity.EXTRA_SECTION);

            // Without a section no fragment is added and the container stays empty.
            if (section != null) {
                setIZSFragment(section,
                        extras.getInt(EXTRA_REGION_ID),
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
        // Fast fade instead of the default exit animation, also used for toolbar up.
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
        return findViewById(R.id.izs_container);
    }

    private void setIZSFragment(Section section, int regionId, Location location) {
        // mTheme is set in onCreate before this call, so the fragment gets the theme the activity
        // uses.
        Fragment fragment = IZSFragment.newInstance(section, mTheme, regionId, location);
        setFragment(fragment);
    }

    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container; commit schedules the change.
        transaction.replace(R.id.izs_container, fragment);
        transaction.commit();
    }
}

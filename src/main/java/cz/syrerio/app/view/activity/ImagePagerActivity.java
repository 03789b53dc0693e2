/*
 * Shows a list of Image models in a swipeable pager that opens with a shared-element transition.
 * The current page index lives in the static MainActivity.currentPosition. It is read to choose
 * the starting page, updated on every page change, and used to pick both the shared element and
 * the file to share. The enter transition is postponed only on first creation. It then waits until
 * startPostponedEnterTransition is called.
 */
package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.view.activity.base.ThemedImageActivity;
import cz.syrerio.app.view.adapter.ImagePagerAdapter;
import cz.syrerio.app.view.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ImagePagerActivity extends ThemedImageActivity {
    public static final String EXTRA_IMAGES = "images";

    /**
     * Keeps up to 10 pages on each side of the current one alive, so fragments near the current
     * position keep their views.
     */
    public static final int OFF_SCREEN_PAGE_LIMIT = 10;
    public static final int ACTIVITY_REQUEST_CODE = 1;

    private ViewPagerFixed mViewPager;

    private ArrayList<Image> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_pager);

        initToolbar();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mTheme = (Theme) bundle.getSerializable("theme");
            setActivityTheme(mTheme);

            // This is an unchecked cast. If the extra is absent, no pager or transition is set up,
            // but the activity stays open.
            mImages = (ArrayList<Image>) bundle.getSerializable(EXTRA_IMAGES);

            if (mImages != null) {
                setupViewPager();
                setSharedElementTransitions(savedInstanceState);
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public View getContent() {
        return findViewById(R.id.image_pager);
    }

    @Override
    public void shareImageImpl() {
        // Guards against a position larger than this list. For example, with 3 images and
        // currentPosition 5, nothing is shared. The shared path is the files directory plus the
        // image's content name.
        if (mImages.size() > MainActivity.currentPosition) {
            shareImage(getFilesDir() + "/" + mImages.get(MainActivity.currentPosition).getContent());
        }
    }

    private void setupViewPager() {
        mViewPager = findViewById(R.id.image_pager);

        ImagePagerAdapter imagePagerAdapter =
            new ImagePagerAdapter(getSupportFragmentManager(), mImages);

        mViewPager.setAdapter(imagePagerAdapter);
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        // The pager opens at the page recorded in the shared static position.
        mViewPager.setCurrentItem(MainActivity.currentPosition);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Writing the index back keeps the static field, which shareImageImpl and the
                // shared-element callback read, in step with the visible page.
                MainActivity.currentPosition = position;
            }
        });
    }

    private void setSharedElementTransitions(Bundle savedInstanceState) {
        makeEnterTransition();
        prepareSharedElementTransition();

        // A postponed transition only applies to a fresh launch; after state restoration the
        // activity shows without waiting.
        if (savedInstanceState == null) {
            postponeEnterTransition();
        }
    }

    private void prepareSharedElementTransition() {
        Transition transition =
            TransitionInflater.from(this)
                .inflateTransition(R.transition.image_shared_element_transition);

        getWindow().setSharedElementEnterTransition(transition);

        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(
                    List<String> names,
                    Map<String, View> sharedElements) {

                // Runs when the transition maps its names; it looks up the fragment at the current
                // position through the adapter.
                PagerAdapter adapter = mViewPager.getAdapter();

                if (adapter != null) {
                    Fragment currentFragment =
                        (Fragment) adapter.instantiateItem(mViewPager,
                            MainActivity.currentPosition);

                    View view = currentFragment.getView();
                    if (view != null) {
                        // Only the first transition name is mapped, onto the fragment's R.id.image
                        // view. If the fragment has no view yet, no mapping is added.
                        sharedElements.put(names.get(0), view.findViewById(R.id.image));
                    }
                }
            }
        });
    }

    public void makeEnterTransition() {
        Fade fade = new Fade();
        // Excluding the system bar backgrounds keeps them from fading along with the content.
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        fade.excludeTarget(android.R.id.statusBarBackground, true);

        getWindow().setEnterTransition(fade);
    }
}

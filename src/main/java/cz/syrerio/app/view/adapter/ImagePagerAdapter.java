/*
 * Builds each gallery page on demand as an ImagePageFragment for the Image at that position, and
 * takes the page count live from the same list. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
 * the page on screen reaches the resumed state.
 */
package cz.syrerio.app.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.view.fragment.ImagePageFragment;

import java.util.ArrayList;

/**
 * One zoomable page per image of the gallery.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Image> mImages;

    public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<Image> images) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mImages = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return ImagePageFragment.newInstance(mImages.get(position));
    }

    @Override
    public int getCount() {
        // Read on each call, so the pager only notices a changed list after notifyDataSetChanged.
        return mImages.size();
    }
}

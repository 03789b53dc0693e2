package cz.syrerio.app.utils.ad;

import cz.syrerio.app.service.model.appdata.Advertisement;

import java.util.ArrayList;

/**
 * Remembers for the life of the process which ads the user closed, whether the banners were
 * closed, and where the banner rotation stopped, so that every section screen carries on from it.
 */
public final class AdChecker {
    private static AdChecker sInstance;

    private final ArrayList<Advertisement> mClosedAds = new ArrayList<>();
    private boolean mBannerClosed = false;
    private int mCurrentBannerIndex = 0;

    private AdChecker() {
    }

    public static synchronized AdChecker getInstance() {
        if (sInstance == null) {
            sInstance = new AdChecker();
        }
        return sInstance;
    }

    public int getCurrentBannerIndex() {
        return mCurrentBannerIndex;
    }

    public void setCurrentBannerIndex(int index) {
        mCurrentBannerIndex = index;
    }

    public boolean bannerWasClosed() {
        return mBannerClosed;
    }

    public void setClosedBanner() {
        mBannerClosed = true;
    }

    /**
     * Ads are compared by value, so the same ad from a reloaded app data counts as closed too.
     */
    public boolean adWasClosed(Advertisement advertisement) {
        return mClosedAds.contains(advertisement);
    }

    public void addClosedAd(Advertisement advertisement) {
        if (!mClosedAds.contains(advertisement)) {
            mClosedAds.add(advertisement);
        }
    }
}

/*
 * Stand-in for the Google Mobile Ads banner (com.google.android.gms.ads), which the package registry
 * does not serve. No ad is fetched or shown: the view stays empty and the request goes to the log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import timber.log.Timber;

/**
 * An empty banner view.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Timber.i("ad request for unit %s (%s): no ad in this build", adUnitId, adSize);
    }

    /**
     * Drops the listener; with no ad loaded there is nothing else to release.
     */
    public void destroy() {
        adListener = null;
    }
}

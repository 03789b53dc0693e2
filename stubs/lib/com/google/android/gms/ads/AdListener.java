/*
 * Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads). See AdView: since no ad
 * loads, no callback is made.
 */
package com.google.android.gms.ads;

/**
 * Ad events.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}

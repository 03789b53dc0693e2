/*
 * Stand-in for the Google Mobile Ads request (com.google.android.gms.ads). See AdView.
 */
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds a request. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

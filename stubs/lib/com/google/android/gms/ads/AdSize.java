/*
 * Stand-in for the Google Mobile Ads banner sizes (com.google.android.gms.ads). See AdView.
 */
package com.google.android.gms.ads;

/**
 * A banner size.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize("smart_banner");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

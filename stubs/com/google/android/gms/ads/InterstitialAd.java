// Stand-in for the ads library's InterstitialAd: never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad ever loads. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false, so a check for a loaded ad before show() never passes.
        return false;
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}

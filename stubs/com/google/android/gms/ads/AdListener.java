// Stand-in for the ads library's AdListener: never called, as no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

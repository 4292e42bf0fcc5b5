// Stand-in for the Google Mobile Ads SDK's interstitial (play-services-ads), which is not served
// here. There is no ad server, so no ad ever loads and there is never one to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}

package com.zenvinex.gestures;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the screens that show ads to users without premium.
 */
public class AdBaseActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    public void showAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd();
    }

    public void hideAds() {
        interstitialAd = null;
    }

    /**
     * Shows the interstitial if one has loaded; otherwise runs next, which may be null.
     */
    public void showInterstitialOrRun(Runnable next) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (next != null) {
            next.run();
        }
    }
}

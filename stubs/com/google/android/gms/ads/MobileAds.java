// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here. There is
// no ad server: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}

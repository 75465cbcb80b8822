// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity
// calls. It reaches no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** The stand-in has no service to set up. */
    public static void initialize(Context context, String applicationCode) {
    }
}

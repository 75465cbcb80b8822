// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity
// calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the player closes a shown ad. */
    public void onAdClosed() {
    }
}

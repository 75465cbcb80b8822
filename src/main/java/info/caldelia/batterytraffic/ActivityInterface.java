package info.caldelia.batterytraffic;

import android.content.Context;

/** For the functionality we need from the Android Activity. */
public interface ActivityInterface {
    /** The context of the activity. */
    Context getContext();

    /** Finish the activity. */
    void finishActivity();

    /** Open a dialog that offers the user to send the log file. */
    void sendLogFile();

    /** Show an advertisement interstitial if one is loaded. */
    void showInterstitialAd();
}

package info.caldelia.batterytraffic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import info.caldelia.batterytraffic.util.ErrorReportDialogFragment;
import info.caldelia.batterytraffic.util.Logger;

/**
 * Hosts the GL view; rendering runs continuously only while the window has focus.
 */
public class MainActivity extends Activity implements ActivityInterface {

  private BtGLSurfaceView glView;
  private InterstitialAd interstitialAd;
  /** if this activity was resumed since the last pause */
  private boolean resumed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retrieve the default uncaught exception handler so that it can be
    // chained behind our own handler.
    Thread.UncaughtExceptionHandler previousUeh =
        Thread.getDefaultUncaughtExceptionHandler();

    // Override the default uncaught exception handler (sets up the
    // DefaultExceptionHandler) once per process, with the application context, so that a
    // relaunched activity neither chains a second handler nor is kept by the first.
    if (!(previousUeh instanceof DefaultExceptionHandler))
      Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
          getApplicationContext(), previousUeh));

    // Constructing the view loads any saved game and player state.
    glView = new BtGLSurfaceView(this, this);
    // Don't render continuously until the window has focus.
    glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    setContentView(glView);

    MobileAds.initialize(getContext(), getResources().getString(R.string.admob_app_id));
    interstitialAd = new InterstitialAd(getContext());
    interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_ad_unit_id));
	interstitialAd.setAdListener(new AdListener() {
		@Override
		public void onAdClosed() {
			// Loads the next ad as soon as one closes, so one can be ready for the next show.
			requestNewInterstitial();
		}
	});
    requestNewInterstitial();
  }

  /**
   * Failures are swallowed; a missing ad only means showInterstitialAd() shows nothing.
   */
  private void requestNewInterstitial() {
	  try {
		  AdRequest adRequest = new AdRequest.Builder().build();
		  interstitialAd.loadAd(adRequest);
	  } catch (Exception e) {
		  // Don't let a failure to request a new interstitial bring down the
          // entire app.
	  }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @SuppressLint("NewApi")
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
      glView.resumeRendering();
      // The immersive flags exist only from API 19 on.
      if (Build.VERSION.SDK_INT >= 19) {
        // Hide the navigation & status bars (sticky immersive mode).
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
    } else if (resumed) {
      // Focus lost while the activity is still resumed: stop continuous
      // rendering and pause the scene.
      glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      glView.pauseAnimation();
      glView.pauseRendering();
    }
  }

  @Override
  protected void onPause() {
    // The pauses are queued before glView.onPause() stops the GL thread, and state is saved after
    // everything is paused.
    resumed = false;
    glView.pauseAnimation();
    glView.pauseRendering();
    glView.onPause();
    glView.saveGameState();
    super.onPause();
  }

  @Override
  protected void onResume() {
    resumed = true;
    super.onResume();
    // Restarts the GL thread; continuous rendering resumes only once focus returns.
    glView.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
    Logger.close();
  }

  @Override
  public void finishActivity() {
    // May be called from any thread, such as the GL thread, so finish() is posted to the UI
    // thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }

  @Override
  public void sendLogFile() {
    final Activity activity = this;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ErrorReportDialogFragment erdf = new ErrorReportDialogFragment();
        erdf.setActivity(activity);
        erdf.show(activity.getFragmentManager(), "sendLog");
      }
    });
  }

  @Override
  public void showInterstitialAd() {
	// isLoaded() is checked on the UI thread; when no ad is loaded, nothing happens.
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	});
  }

  @Override
  public Context getContext() {
    return this;
  }
}

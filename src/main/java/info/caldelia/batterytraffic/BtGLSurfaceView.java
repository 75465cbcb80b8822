/*
 * Hosts the game's OpenGL ES 2.0 surface, with the Scene as its renderer. The constructor restores
 * player info and the scene from saved records, or builds fresh ones. Touch input arrives on the
 * UI thread. It is scaled to fractions of the view size and passed to the scene through
 * queueEvent, so the scene's handlers run on the render thread; the pause and resume methods use
 * the same queue. saveGameState instead runs on the calling thread: it always writes player info,
 * then saves or deletes the scene record depending on whether a game is ongoing.
 */
package info.caldelia.batterytraffic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import info.caldelia.batterytraffic.game.PlayerInfo;
import info.caldelia.batterytraffic.persistence.GameStateLoader;
import info.caldelia.batterytraffic.persistence.PlayerInfoRecordV0;
import info.caldelia.batterytraffic.persistence.SceneRecordV0;
import info.caldelia.batterytraffic.rendering.Scene;
import info.caldelia.batterytraffic.rendering.TouchEventInfo;

import java.util.ArrayList;
import java.util.List;

/** A subclass of {@link android.opengl.GLSurfaceView} that manages the app's {@link Scene}. */
@SuppressLint("ViewConstructor")
class BtGLSurfaceView extends GLSurfaceView {

  /** The rendered scene. The scene is the renderer of this view. */
  private final Scene scene;

  /** A reference to the activity that owns this surface view. */
  private final ActivityInterface activity;

  /**
   * Constructor.
   * 
   * @param context The current Android context.
   * @param activity A reference to the owning activity.
   */
  public BtGLSurfaceView(Context context, ActivityInterface activity) {
    super(context);
    // Create an OpenGL ES 2.0 context (i.e. shader enabled pipeline).
    setEGLContextClientVersion(2);
    // Explicit config for the emulator.
    if (Build.PRODUCT.equals("sdk")) {
      // Requests 8-bit RGBA with a 16-bit depth buffer and no stencil, and only when the product
      // is the emulator image.
      super.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }
    this.activity = activity;
    // Either load may return null, and each falls back independently, so saved player info is
    // still used when there is no saved scene.
    SceneRecordV0 sceneRecord = GameStateLoader.loadGameState(context);
    PlayerInfoRecordV0 playerInfoRecord = GameStateLoader.loadPlayerInfo(context);
    PlayerInfo playerInfo;
    if (playerInfoRecord != null) {
      playerInfo = playerInfoRecord.createPlayerInfo();
    } else {
      playerInfo = new PlayerInfo();
    }
    if (sceneRecord != null) {
      scene = sceneRecord.createScene(activity, playerInfo);
    } else {
      scene = new Scene(activity, playerInfo);
    }
    // GLSurfaceView needs the client version and config chooser set before setRenderer, so this
    // call stays last.
    setRenderer(scene);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float width = getWidth();
    float height = getHeight();
    // Before layout the size can be zero; replacing it with 1 avoids dividing by zero, though
    // coordinates then stay in raw pixels.
    if (width == 0) {
      width = 1;
    }
    if (height == 0) {
      height = 1;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        int downIndex = event.getActionIndex();
        int downPointerId = event.getPointerId(downIndex);
        // Example: a touch at x=540 on a 1080-wide view gives 0.5.
        final float downScreenX = event.getX(downIndex) / width;
        final float downScreenY = event.getY(downIndex) / height;
        // Coordinates are copied into locals first because the Runnable runs later on the render
        // thread, and the MotionEvent itself is not kept.
        queueEvent(new Runnable() {
          @Override
          public void run() {
            scene.handleTouchDown(new TouchEventInfo(downPointerId, downScreenX, downScreenY));
          }
        });
        // Reports a click on each press, so accessibility services see one; the override below
        // only delegates.
        performClick();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        int upIndex = event.getActionIndex();
        int upPointerId = event.getPointerId(upIndex);
        final float upScreenX = event.getX(upIndex) / width;
        final float upScreenY = event.getY(upIndex) / height;
        queueEvent(new Runnable() {
          @Override
          public void run() {
            scene.handleTouchUp(new TouchEventInfo(upPointerId, upScreenX, upScreenY));
          }
        });
        break;
      case MotionEvent.ACTION_MOVE:
        // A move event holds positions for every active pointer, so all of them are collected and
        // replayed in order on the render thread.
        final List<TouchEventInfo> dragEvents = new ArrayList<TouchEventInfo>();
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
          int dragPointerId = event.getPointerId(i);
          float dragScreenX = event.getX(i) / width;
          float dragScreenY = event.getY(i) / height;
          dragEvents.add(new TouchEventInfo(dragPointerId, dragScreenX, dragScreenY));
        }
        queueEvent(new Runnable() {
          @Override
          public void run() {
            for (TouchEventInfo dragEventInfo : dragEvents) {
              scene.handleTouchDrag(dragEventInfo);
            }
          }
        });
        break;
      case MotionEvent.ACTION_CANCEL:
        // A cancel carries no position; the scene is only told that the gesture was aborted.
        queueEvent(new Runnable() {
          @Override
          public void run() {
            scene.handleTouchCancel();
          }
        });
        break;
    }
    // Returns true for every action, including unhandled ones, so the view keeps getting the rest
    // of each gesture.
    return true;
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }

  /** Stop rendering, to be restarted later with {@link #resumeRendering()}. Called from the UI
   * thread. */
  void pauseRendering() {
    queueEvent(new Runnable() {
      @Override
      public void run() {
        scene.pauseRendering();
      }
    });
  }

  /** Resume rendering after having called {@link #pauseRendering()}. Called from the UI thread. */
  void resumeRendering() {
    queueEvent(new Runnable() {
      @Override
      public void run() {
        scene.resumeRendering();
      }
    });
  }

  /** Pause the scene's animation. Called from the UI thread. */
  void pauseAnimation() {
    queueEvent(new Runnable() {
      @Override
      public void run() {
        scene.pauseAnimation();
      }
    });
  }

  /**
   * Reads scene state directly instead of queueing, so it can run while the render thread is still
   * active.
   */
  void saveGameState() {
    PlayerInfoRecordV0 playerInfoRecord = new PlayerInfoRecordV0(scene.getPlayerInfo());
    GameStateLoader.savePlayerInfo(activity.getContext(), playerInfoRecord);
    if (scene.isGameOngoing()) {
      SceneRecordV0 sceneRecord = new SceneRecordV0(scene);
      GameStateLoader.saveGameState(activity.getContext(), sceneRecord);
    } else {
      GameStateLoader.deleteGameState(activity.getContext());
    }
  }
}

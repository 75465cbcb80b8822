package info.caldelia.batterytraffic;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import info.caldelia.batterytraffic.game.GameProgress;
import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.game.PlayerInfo;
import info.caldelia.batterytraffic.persistence.GameStateLoader;
import info.caldelia.batterytraffic.persistence.PlayerInfoRecordV0;
import info.caldelia.batterytraffic.persistence.SceneRecordV0;
import info.caldelia.batterytraffic.rendering.Scene;
import info.caldelia.batterytraffic.util.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Launches MainActivity as the host would and plays the GL thread's part: the Scene's renderer
 * calls, the clock between frames, and touches that wait for the GL thread to run them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static final int WIDTH = 800;
    static final int HEIGHT = 480;
    // World-space centres of the buttons, as ButtonCollection places them with Lanes.
    static final float[] NEW_GAME = {-0.175f, -0.45f};
    static final float[] QUIT = {0.175f, -0.45f};
    static final float[] PAUSE = {0.95f, 0.725f};
    static final float[] RESUME = {-0.35f, 0.05f};
    static final float[] TUTORIAL_RESUME = {0.7f, -0.4375f};
    static final float[] REPORT = {-0.85f, 0.675f};

    ActivityController<MainActivity> controller;
    MainActivity activity;
    BtGLSurfaceView view;
    Scene scene;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void keepHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        Logger.close();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a known game through the app's own save format, to be restored by the next launch. */
    static void saveGame(PlayerInfo playerInfo, GameProgress progress, Particle... particles) {
        Scene saved = new Scene(null, playerInfo, progress, 0);
        saved.addParticles(Arrays.asList(particles));
        GameStateLoader.saveGameState(context(), new SceneRecordV0(saved));
        savePlayer(playerInfo);
    }

    static void savePlayer(PlayerInfo playerInfo) {
        GameStateLoader.savePlayerInfo(context(), new PlayerInfoRecordV0(playerInfo));
    }

    /** A game past the tutorial with the given score and health. */
    static GameProgress progress(int score, int health) {
        return new GameProgress(score, health, true, true, true, true, true, false);
    }

    static Particle particle(int lane, float progress, Particle.ParticleDirection direction) {
        return new Particle(null, 0, lane, progress, Particle.ParticleState.LIVE, direction, false);
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = (BtGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        try {
            java.lang.reflect.Field field = BtGLSurfaceView.class.getDeclaredField("scene");
            field.setAccessible(true);
            scene = (Scene) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        scene.onSurfaceCreated(null, null);
        scene.onSurfaceChanged(null, WIDTH, HEIGHT);
        activity.onWindowFocusChanged(true);
        sync();
    }

    /** Waits until the GL thread has run every event queued so far. */
    void sync() {
        CountDownLatch latch = new CountDownLatch(1);
        view.queueEvent(latch::countDown);
        try {
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void frames(long totalMillis, long stepMillis) {
        for (long t = 0; t < totalMillis; t += stepMillis) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
            scene.onDrawFrame(null);
        }
    }

    /** A touch at a world-space point, sent to the view in pixels. */
    void touch(int action, float worldX, float worldY) {
        // The projection shows the field's full height, 0.825 - (-0.725), and the width that the
        // aspect ratio gives.
        float height = 1.55f;
        float width = height * WIDTH / HEIGHT;
        float x = (worldX + width / 2) / width * Math.max(view.getWidth(), 1);
        float y = (1 - (worldY + 0.725f) / height) * Math.max(view.getHeight(), 1);
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        sync();
    }

    void tap(float[] world) {
        touch(MotionEvent.ACTION_DOWN, world[0], world[1]);
        touch(MotionEvent.ACTION_UP, world[0], world[1]);
    }

    /** A finger goes down on the particle, moves up a little between frames, and lifts. */
    void dragOneLaneUp(Particle particle) {
        float y = particle.getY();
        touch(MotionEvent.ACTION_DOWN, particle.getX(), y);
        for (float dy = 0.05f; dy < 0.2f; dy += 0.05f) {
            touch(MotionEvent.ACTION_MOVE, particle.getX(), y + dy);
            frames(16, 16);
        }
        touch(MotionEvent.ACTION_UP, particle.getX(), y + 0.2f);
        frames(16, 16);
    }

    static String log() {
        try {
            File file = new File(context().getExternalFilesDir(null), "btlog.txt");
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

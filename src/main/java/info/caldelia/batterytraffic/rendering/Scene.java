/*
 * Runs the game as a GLSurfaceView renderer: each frame advances game time, steps particles
 * through ParticleUpdater while the game is ONGOING, moves the state through ENDING and OVER, and
 * passes score, health and high score to RendererCollection before drawing. Touch handlers convert
 * normalized screen coordinates into world space with the inverse projection built in
 * onSurfaceChanged, then either press a button or start a drag on a particle, kept in a map keyed
 * by pointer id. Game time is uptimeMillis minus an offset that resumeAnimation grows so paused
 * spans are skipped. onSurfaceCreated must run before any frame, since it creates the updater and
 * renderers that update and draw use.
 */
package info.caldelia.batterytraffic.rendering;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.game.Button;
import info.caldelia.batterytraffic.game.ButtonCollection;
import info.caldelia.batterytraffic.game.Color;
import info.caldelia.batterytraffic.game.Drag;
import info.caldelia.batterytraffic.game.Field;
import info.caldelia.batterytraffic.game.GameProgress;
import info.caldelia.batterytraffic.game.GameState;
import info.caldelia.batterytraffic.game.GameStateSource;
import info.caldelia.batterytraffic.game.GameplayParameters;
import info.caldelia.batterytraffic.game.Lanes;
import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.game.ParticleEnvironment;
import info.caldelia.batterytraffic.game.ParticleUpdater;
import info.caldelia.batterytraffic.game.PlayerInfo;
import info.caldelia.batterytraffic.game.Position;
import info.caldelia.batterytraffic.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Main class responsible for game rendering and particle physics.
 */
public class Scene implements GLSurfaceView.Renderer, ParticleEnvironment,
        GameStateSource
{
    // Particle system rendering
    private static final int INITIAL_PARTICLES_MAX_BIRTH_TIME = 16000;
    /**
     * reset creates this many right-moving and as many left-moving particles, so a new game starts
     * with 10, each born at a random game time below INITIAL_PARTICLES_MAX_BIRTH_TIME.
     */
    private static final int PARTICLE_COUNT_PER_DIRECTION = 5;

    // Game state management
    private static final long ENDING_DURATION = 2000;  // ms
    /**
     * Counted from gameEndTime, not from the end of the fade, so the OVER screen stays up for 4500
     * - 2000 = 2500 ms before the ad.
     */
    private static final long PRE_AD_DURATION = 4500;  // ms
    /**
     * Game time (not uptime) at which health ran out; both ending timers are measured from it.
     */
    private long gameEndTime = 0;
    private GameState gameState = GameState.ONGOING;
    /**
     * Frozen at game end so onSurfaceCreated can restore the score and high-score display after
     * the GL context is recreated.
     */
    private int lastGameEndingScore = 0;
    private boolean lastGameEndingNewHighScore = false;

    // Colors
    static final Color GAME_BACKGROUND_COLOR = new Color(0.027f, 0.161f, 0.404f);
    static final Color PAUSE_FOREGROUND_COLOR = new Color(1f, 1f, 1f);
    private final Color clearColor = GAME_BACKGROUND_COLOR;
    /**
     * A new GL context loses the clear color, so onSurfaceCreated sets this and the next draw
     * pushes the color once.
     */
    private boolean clearColorDirty = true;

    // Matrices
    private final float []viewMatrix = new float[16];
    private final float []projMatrix = new float[16];
    /**
     * Only the projection is inverted for touch mapping: the view matrix just moves the eye along
     * z, which leaves x and y unchanged.
     */
    private final float []inverseProjMatrix = new float[16];
    private final float []viewProjMatrix = new float[16];

    // Time management
    private long time = 0;
    /**
     * Subtracted from uptimeMillis to get game time; resumeAnimation adds each paused span to it.
     */
    private long timeOffset = 0;
    private long previousParticleUpdateTime = 0;
    /**
     * Both flags start false, so nothing is updated or drawn until resumeRendering and
     * resumeAnimation are called.
     */
    private boolean isRendering = false;
    private boolean isAnimating = false;

    // Objects affecting gameplay
    private final PlayerInfo playerInfo;
    private final GameProgress gameProgress;

    // Models
    private final Field lanes;
    private final ArrayList<Particle> particles;
    private ParticleUpdater particleUpdater;

    // Renderers
    private RendererCollection rendererCollection;

    // Miscellaneous
    private final ActivityInterface activity;
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Drag> drags = new HashMap<>();
    private final ButtonCollection buttonCollection;

    /**
     * Starts the clocks at initialTime without calling reset, so the particle list stays empty
     * until addParticles fills it.
     */
    public Scene(final ActivityInterface activity, final PlayerInfo playerInfo,
                 final GameProgress gameProgress, long initialTime)
    {
        this.activity = activity;
        time = initialTime;
        previousParticleUpdateTime = time;
        this.playerInfo = playerInfo;
        this.gameProgress = gameProgress;
        lanes = new Lanes();
        particles = new ArrayList<>();
        // ButtonCollection gets five handlers in this order: pause, resume, start a new game,
        // finish the activity, send the log file; which button each belongs to is decided there.
        buttonCollection = new ButtonCollection(
                lanes,
                this,
                new Button.TouchDownHandler() {
                    @Override
                    public void touchDown() {
                        pauseAnimation();
                    }
                },
                new Button.TouchDownHandler() {
                    @Override
                    public void touchDown() {
                        resumeAnimation();
                    }
                },
                new Button.TouchDownHandler() {
                    @Override
                    public void touchDown() {
                        // reset zeroes time and timeOffset, so resumeAnimation then sets the
                        // offset to the current uptime and game time restarts at 0.
                        reset();
                        gameState = GameState.ONGOING;
                        resumeAnimation();
                    }
                },
                new Button.TouchDownHandler() {
                    @Override
                    public void touchDown() {
                        activity.finishActivity();
                    }
                },
                new Button.TouchDownHandler() {
                    @Override
                    public void touchDown() {
                        activity.sendLogFile();
                    }
                }
        );
    }

    // Constructor for entry point into first game
    public Scene(final ActivityInterface activity, final PlayerInfo playerInfo) {
        // A fresh game at time 0 in NOT_STARTED, so particles do not move until a button starts
        // it.
        this(activity, playerInfo, new GameProgress(playerInfo), 0);
        reset();
        gameState = GameState.NOT_STARTED;
    }

    public void addParticles(List<Particle> list) {
        // A null list is ignored.
        if (list != null) {
            particles.addAll(list);
        }
    }

    // Resets the scene to states matching new game
    private void reset() {
        time = 0;
        timeOffset = 0;
        previousParticleUpdateTime = 0;
        gameEndTime = 0;
        particles.clear();
        // Game time restarts at 0, so birth times below are relative to the start of the new game.
        gameProgress.reset(playerInfo);
        Random r = new Random();
        for (int i=0; i<PARTICLE_COUNT_PER_DIRECTION; ++i) {
            // Each particle gets a random lane and a birth time in [0, 16000) ms of game time.
            particles.add(new Particle(
                    this,
                    r.nextInt(INITIAL_PARTICLES_MAX_BIRTH_TIME),
                    r.nextInt(lanes.getLaneCount()),
                    0f,
                    Particle.ParticleState.AWAITING_BIRTH,
                    Particle.ParticleDirection.TO_RIGHT,
                    true));
            particles.add(new Particle(
                    this,
                    r.nextInt(INITIAL_PARTICLES_MAX_BIRTH_TIME),
                    r.nextInt(lanes.getLaneCount()),
                    0f,
                    Particle.ParticleState.AWAITING_BIRTH,
                    Particle.ParticleDirection.TO_LEFT,
                    true));
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Eye at z = 1 looking at the origin with y up, so world x and y map straight onto the
        // orthographic view.
        clearColorDirty = true;
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1f, 0, 0, 0, 0, 1f, 0);

        // Standard alpha blending so textures with alpha, and the fading overlay, mix with what is
        // below.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE_MINUS_SRC_ALPHA
        );

        // Both are rebuilt on every new surface but share the same particles, lanes and
        // gameProgress, so game state survives a context loss; in NOT_STARTED no HUD value is
        // restored.
        particleUpdater = new ParticleUpdater(particles, lanes, gameProgress);
        rendererCollection = new RendererCollection(activity, particles, buttonCollection, lanes, this);
        if (gameState == GameState.ONGOING) {
            rendererCollection.setScore(gameProgress.getScore());
            rendererCollection.setHealth(gameProgress.getHealth(), false);
        } else if (gameState == GameState.ENDING || gameState == GameState.OVER) {
            rendererCollection.setScore(lastGameEndingScore);
            rendererCollection.setHighScore(playerInfo.getHighScore(),
                    lastGameEndingNewHighScore);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // The viewport is set even for a zero size, but the projection is skipped, since the
        // aspect ratios below would divide by zero.
        GLES20.glViewport(0, 0, width, height);
        if (width == 0 || height == 0) {
            return;
        }
        // Using orthographic projection.
        // Adjust field sizes so that the entire game world is visible. Always
        // show full horizontal extents, adjust vertical extents for window
        // width/height ratio.
        if (width >= height) {
            float fieldWorldSpaceH =
                    lanes.getScreenTopY() - lanes.getScreenBottomY();
            float fieldWorldSpaceW = fieldWorldSpaceH *
                    (float)width / (float)height;
            float laneWorldSpaceW =
                    lanes.getRightX() - lanes.getLeftX();
            if (fieldWorldSpaceW < laneWorldSpaceW) {
                fieldWorldSpaceW = laneWorldSpaceW;
                fieldWorldSpaceH = fieldWorldSpaceW *
                        (float)height / (float)width;
            }
            float bottom = lanes.getScreenBottomY() -
                    (fieldWorldSpaceH - (lanes.getScreenTopY() -
                            lanes.getScreenBottomY())) * 0.5f;
            Matrix.orthoM(projMatrix, 0,
                    -fieldWorldSpaceW*0.5f, fieldWorldSpaceW*0.5f,
                    bottom,
                    bottom + fieldWorldSpaceH,
                    -1f, 1f);
            // getWorldSpacePosition needs this inverse to turn touch points back into world
            // coordinates.
            Matrix.invertM(inverseProjMatrix, 0, projMatrix, 0);
            Matrix.multiplyMM(viewProjMatrix, 0, projMatrix, 0, viewMatrix, 0);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Update runs before draw so each frame shows the state at the current time.
        if (isAnimating) {
            update();
        }
        if (isRendering) {
            draw();
        }
    }

    private void update() {
        // Update times and game state
        time = SystemClock.uptimeMillis() - timeOffset;
        if (gameState == GameState.ENDING) {
            // Update ending fade animation: fade from 0 to 1 over ending
            // duration
            rendererCollection.setEndingFgAlpha((time - gameEndTime) /
                    (float)ENDING_DURATION);
            if (time - gameEndTime > ENDING_DURATION) {
                gameState = GameState.OVER;
            }
        } else if (gameState == GameState.OVER) {
            if (time - gameEndTime > PRE_AD_DURATION) {
                // Pausing stops update, so the ad is requested once rather than on every later
                // frame.
                pauseAnimation();
                activity.showInterstitialAd();
            }
        }

        // Update particles and handle collisions
        if (gameState == GameState.ONGOING) {
            ParticleUpdater.UpdateResult puResult =
                    particleUpdater.update(time, previousParticleUpdateTime);
            if (puResult.fieldExits != null && !puResult.fieldExits.isEmpty()) {
                rendererCollection.enqueueFieldExits(puResult.fieldExits);
            }
            // Read after the update so it includes points scored this frame.
            int score = gameProgress.getScore();
            if (puResult.healthDepleted) {
                gameState = GameState.ENDING;
                gameEndTime = time;
                int highScore = playerInfo.getHighScore();
                boolean newHighScore = false;
                // Only a strictly higher score counts as a new high score; a tie keeps the old one
                // and the flag false.
                if (score > highScore) {
                    highScore = score;
                    newHighScore = true;
                    playerInfo.setHighScore(highScore);
                }
                // For the game ending, we keep current high score and whether
                // it's new, for the duration of ending animation and the
                // remaining part of the game over screen.
                rendererCollection.setHighScore(highScore, newHighScore);
                lastGameEndingNewHighScore = newHighScore;
                lastGameEndingScore = score;
            }
            if (puResult.tutorialPauseTriggered) {
                pauseAnimation();
            }
            if (puResult.tutorialCompleted) {
                playerInfo.setTutorialCompleted();
            }
            previousParticleUpdateTime = time;
            rendererCollection.setScore(score);
            rendererCollection.setHealth(gameProgress.getHealth(),
                    puResult.collisionOccurred);
            // Ids are collected first because removing from the map while iterating its keySet
            // would throw ConcurrentModificationException.
            List<Integer> dragsToRemove = new ArrayList<>();
            for (int pointerId : drags.keySet()) {
                Drag drag = drags.get(pointerId);
                if (!drag.valid) {
                    dragsToRemove.add(pointerId);
                }
            }
            for (int pointerId : dragsToRemove) {
                drags.remove(pointerId);
            }
        }
    }

    private void draw() {
        if (clearColorDirty) {
            rendererCollection.setClearColor(clearColor);
            clearColorDirty = false;
        }
        // Drawing uses the last game time, so a paused game keeps showing the frozen frame.
        rendererCollection.draw(viewProjMatrix, time);

        checkGLError();
    }

    private void checkGLError() {
        // glGetError returns one recorded error per call, so any further errors are reported on
        // later frames.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String logString = "GL error: ";
            switch (error) {
                case GLES20.GL_INVALID_ENUM:
                    logString += "GL_INVALID_ENUM";
                    break;
                case GLES20.GL_INVALID_VALUE:
                    logString += "GL_INVALID_VALUE";
                    break;
                case GLES20.GL_INVALID_OPERATION:
                    logString += "GL_INVALID_OPERATION";
                    break;
                case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                    logString += "GL_INVALID_FRAMEBUFFER_OPERATION";
                    break;
                case GLES20.GL_OUT_OF_MEMORY:
                    logString += "GL_OUT_OF_MEMORY";
                    break;
                default:
                    logString += "Unknown";
                    break;
            }
            Logger.log(activity.getContext(), logString);
        }
    }

    public void handleTouchDown(TouchEventInfo e) {
        Position touchWorldPosition = getWorldSpacePosition(e);
        // Buttons are checked first and work in every state, even while paused or after the game
        // ends; the first hit consumes the touch.
        for (Button button : buttonCollection.getButtons()) {
            if (button.isInside(touchWorldPosition)) {
                button.touchDown();
                return;
            }
        }
        // Particle drags start only while animating and before the game ends.
        if (!isAnimating || gameState == GameState.ENDING ||
                gameState == GameState.OVER) {
            return;
        }
        for (Particle particle : particles) {
            if (!isParticleBeingDragged(particle) &&
                    particle.isInside(touchWorldPosition)) {
                Drag drag = new Drag(particle, touchWorldPosition);
                // Takes the first particle under the touch that no other pointer holds; a new drag
                // replaces any drag already stored for this pointer id.
                drags.put(e.pointerId, drag);
                particle.startDrag(drag);
                return;
            }
        }
    }

    public void handleTouchDrag(TouchEventInfo e) {
        // While paused or ending, moves are ignored and the drag keeps its last position.
        if (!isAnimating || gameState == GameState.ENDING ||
                gameState == GameState.OVER) {
            return;
        }
        Drag drag = drags.get(e.pointerId);
        if (drag != null) {
            drag.lastTouchPosition = getWorldSpacePosition(e);
        }
    }

    public void handleTouchUp(TouchEventInfo e) {
        // The final position is recorded first, then the drag is marked lifted; it stays in the
        // map until its valid flag is cleared and update removes it.
        handleTouchDrag(e);
        Drag drag = drags.get(e.pointerId);
        if (drag != null) {
            drag.lifted = true;
        }
    }

    public void handleTouchCancel() {
        // Every held particle is released and the map emptied, so no drag survives a pause.
        for (Drag drag : drags.values()) {
            drag.particle.endDrag();
        }
        drags.clear();
    }

    private boolean isParticleBeingDragged(Particle particle) {
        for (Drag drag : drags.values()) {
            if (particle == drag.particle) {
                return true;
            }
        }
        return false;
    }

    public void pauseRendering() {
        isRendering = false;
    }

    public void resumeRendering() {
        isRendering = true;
        if (gameState == GameState.ENDING) {
            // When resuming game in ENDING state, we resume animation too, so
            // that we can correctly calculate the time the fading animation
            // finishes. This synchronizes the end of the entire game ending
            // process.
            resumeAnimation();
        }
    }

    public void pauseAnimation() {
        // Pausing cancels all drags so particles are not left held while time is frozen.
        isAnimating = false;
        handleTouchCancel();
    }

    private void resumeAnimation() {
        isAnimating = true;
        // Example: paused at time 5000 with offset 1000, resumed at uptime 9000: offset becomes
        // 1000 + 9000 - 6000 = 4000, and the next update computes 9000 - 4000 = 5000, continuing
        // where it stopped.
        timeOffset += SystemClock.uptimeMillis() - (time + timeOffset);
    }

    private Position getWorldSpacePosition(TouchEventInfo touchEvent) {
        // screenX and screenY are taken as 0..1 with y pointing down; x 0 maps to NDC -1 and
        // screenY 0 (top) to NDC +1. An orthographic inverse keeps w at 1, so no divide is needed.
        float []pointNdc = new float[] {
                2f * touchEvent.screenX - 1f,
                2f * (1f - touchEvent.screenY) - 1f,
                0f,
                1f
        };
        float pointWorld[] = new float[4];
        Matrix.multiplyMV(pointWorld, 0, inverseProjMatrix, 0, pointNdc, 0);
        return new Position(pointWorld[0], pointWorld[1]);
    }

    public boolean isGameOngoing() {
        return gameState == GameState.ONGOING;
    }

    public long getTime() {
        return time;
    }

    public GameProgress getGameProgress() { return gameProgress; }

    public Collection<Particle> getParticles() {
        // A read-only view of the live list, so it reflects later changes.
        return Collections.unmodifiableCollection(particles);
    }

    @Override
    public Field getField() {
        return lanes;
    }

    @Override
    public ParticleUpdater getUpdater() {
        return particleUpdater;
    }

    @Override
    public GameplayParameters getParameters() {
        // particleUpdater is created in onSurfaceCreated, so this works only after the first
        // surface exists.
        return particleUpdater.getGameplayParameters();
    }

    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    @Override
    public GameState getGameState() {
        return gameState;
    }

    @Override
    public boolean isAnimating() {
        return isAnimating;
    }

    @Override
    public boolean isInTutorialPause1() {
        return gameProgress.isInTutorialPause1();
    }

    @Override
    public boolean isInTutorialPause2() {
        return gameProgress.isInTutorialPause2();
    }

    @Override
    public boolean isInTutorialPause() {
        // True in either of the two tutorial pauses.
        return isInTutorialPause1() || isInTutorialPause2();
    }
}

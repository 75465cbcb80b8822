/*
 * Plays whole games through the real Scene by taps, drags and stepped frames. Most tests save a
 * known game, launch, and resume it, so particle positions and timing are exact. The tests cover
 * lane motion, lane changes, scoring on exit, head-on collisions costing health, and the end of a
 * game with its high score and delayed ad. They also cover pausing and quitting.
 */
package info.caldelia.batterytraffic;

import static info.caldelia.batterytraffic.game.Particle.ParticleDirection.TO_LEFT;
import static info.caldelia.batterytraffic.game.Particle.ParticleDirection.TO_RIGHT;
import static info.caldelia.batterytraffic.game.Particle.ParticleState.AWAITING_BIRTH;
import static info.caldelia.batterytraffic.game.Particle.ParticleState.DEAD;
import static info.caldelia.batterytraffic.game.Particle.ParticleState.LIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import info.caldelia.batterytraffic.game.GameState;
import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.game.PlayerInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3 to 9: new game, lane change, scoring, collisions, game over, pause, quit. */
public class PlayTest extends GameTestBase {

    private List<Particle> particles() {
        // A copy of the list taken now, but its Particle objects are the scene's own, so their
        // state and position still change with later frames.
        return new ArrayList<>(scene.getParticles());
    }

    /** Launches with a saved game past the tutorial and resumes it, as a returning player would. */
    private void resumeSavedGame(PlayerInfo playerInfo, int score, int health, Particle... particles) {
        saveGame(playerInfo, progress(score, health), particles);
        launch();
        assertEquals(GameState.ONGOING, scene.getGameState());
        tap(RESUME);
        // Resuming must restart animation; the pause test shows that frames without it leave the
        // clock and particles still.
        assertTrue(scene.isAnimating());
    }

    private void resumeHeadOnGame(PlayerInfo playerInfo, int score, int health) {
        // 0.308 apart on the centre lane, closing 0.0616 every 100 ms: they meet in the 2nd frame.
        resumeSavedGame(playerInfo, score, health, particle(2, 0.43f, TO_RIGHT), particle(2, 0.43f, TO_LEFT));
    }

    @Test
    public void newGameBearsParticlesThatMoveAlongTheLanes() {
        savePlayer(new PlayerInfo(0, true));
        launch();
        tap(NEW_GAME);
        assertEquals(GameState.ONGOING, scene.getGameState());
        assertTrue(scene.isAnimating());
        Particle live = null;
        // Every birth time of a new game lies under 16 s.
        for (int frame = 0; frame < 160 && live == null; frame++) {
            // Each pass is one 100 ms frame, so 160 passes cover the 16 s.
            frames(100, 100);
            for (Particle p : particles()) {
                if (p.getState() == LIVE) {
                    live = p;
                }
            }
        }
        assertNotNull(live);
        float x = live.getX();
        frames(100, 100);
        assertNotEquals(x, live.getX(), 0f);
        // Lanes are 0.25 apart with lane 0 at y = -0.5, so lane 2 sits at 0 and lane 3 at 0.25.
        assertEquals(-0.5f + 0.25f * live.getLaneIndex(), live.getY(), 1e-6f);
    }

    @Test
    public void dragUpAndLiftMovesAParticleOneLane() {
        resumeSavedGame(new PlayerInfo(0, true), 0, 100, particle(2, 0.3f, TO_RIGHT));
        Particle p = particles().get(0);
        dragOneLaneUp(p);
        assertEquals(3, p.getLaneIndex());
        assertEquals(0.25f, p.getY(), 1e-6f);
    }

    @Test
    public void aParticleLeavingByTheCentreLaneScoresFive() {
        resumeSavedGame(new PlayerInfo(0, true), 0, 100, particle(2, 0.99f, TO_RIGHT));
        // At progress 0.99 one 100 ms frame carries the particle off the field through lane 2.
        frames(100, 100);
        assertEquals(DEAD, particles().get(0).getState());
        assertEquals(5, scene.getGameProgress().getScore());
    }

    @Test
    public void headOnParticlesDieCostFiveHealthAndComeBack() {
        resumeHeadOnGame(new PlayerInfo(0, true), 0, 100);
        // Two 100 ms frames bring the pair together, and the collision takes 5 from health: 100
        // gives 95.
        frames(200, 100);
        assertEquals(95, scene.getGameProgress().getHealth());
        for (Particle p : particles()) {
            assertEquals(DEAD, p.getState());
        }
        frames(100, 100);
        // One frame after dying, the first particle already waits for a new birth time.
        assertEquals(AWAITING_BIRTH, particles().get(0).getState());
        boolean[] reborn = new boolean[2];
        // 170 frames of 100 ms, 17 s in all, give both particles time to come back; each flag
        // stays set once its particle has been seen live.
        for (int frame = 0; frame < 170; frame++) {
            frames(100, 100);
            for (int i = 0; i < 2; i++) {
                reborn[i] |= particles().get(i).getState() == LIVE;
            }
        }
        assertTrue(reborn[0] && reborn[1]);
    }

    @Test
    public void lastHealthLostEndsTheGameStoresTheHighScoreAndShowsAnAdLater() {
        // Health 5 is exactly one collision's cost, so the head-on hit ends the game; the score of
        // 10 beats the stored high score of 3.
        resumeHeadOnGame(new PlayerInfo(3, true), 10, 5);
        frames(200, 100);
        assertEquals(GameState.ENDING, scene.getGameState());
        assertEquals(10, scene.getPlayerInfo().getHighScore());
        // After a further 2.1 s the state is OVER. The ad log then stays empty through another 2.4
        // s and gets its single entry in the next 100 ms frame.
        frames(2100, 100);
        assertEquals(GameState.OVER, scene.getGameState());
        frames(2400, 100);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        frames(100, 100);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertFalse(scene.isAnimating());
    }

    @Test
    public void aScoreBelowTheHighScoreKeepsIt() {
        // The same collision with a stored high score of 50: the game ends with a score of 10,
        // which does not replace it.
        resumeHeadOnGame(new PlayerInfo(50, true), 10, 5);
        frames(200, 100);
        assertEquals(GameState.ENDING, scene.getGameState());
        assertEquals(50, scene.getPlayerInfo().getHighScore());
    }

    @Test
    public void pauseFreezesPlayAndResumeGoesOn() {
        resumeSavedGame(new PlayerInfo(0, true), 0, 100, particle(2, 0.3f, TO_RIGHT));
        frames(100, 100);
        tap(PAUSE);
        assertFalse(scene.isAnimating());
        long time = scene.getTime();
        float x = particles().get(0).getX();
        // While paused, the scene clock does not move through 1 s of frames, and after resuming
        // one 100 ms frame adds exactly 100.
        frames(1000, 100);
        assertEquals(time, scene.getTime());
        assertEquals(x, particles().get(0).getX(), 0f);
        tap(RESUME);
        frames(100, 100);
        assertEquals(time + 100, scene.getTime());
        assertTrue(particles().get(0).getX() > x);
    }

    @Test
    public void quitFinishesTheActivity() {
        launch();
        tap(QUIT);
        // Quitting reaches the activity through the main looper, so the looper is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

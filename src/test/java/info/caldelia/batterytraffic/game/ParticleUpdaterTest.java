/*
 * Tests ParticleUpdater by filling a shared particle list, building the updater over that list
 * with new Lanes and a GameProgress, then running one update step and checking score, health,
 * lane, state, birth time and tutorial cancellation. Particles are made through an anonymous
 * environment that looks up the updater only when asked, so a test can add particles before start
 * assigns it.
 */
package info.caldelia.batterytraffic.game;

import static info.caldelia.batterytraffic.game.Particle.ParticleDirection.TO_LEFT;
import static info.caldelia.batterytraffic.game.Particle.ParticleDirection.TO_RIGHT;
import static info.caldelia.batterytraffic.game.Particle.ParticleState.AWAITING_BIRTH;
import static info.caldelia.batterytraffic.game.Particle.ParticleState.LIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ParticleUpdaterTest {
    /** The environment that the Scene gives particles: the lanes and its updater. */
    private final List<Particle> particles = new ArrayList<>();
    private ParticleUpdater updater;
    private final ParticleEnvironment env = new ParticleEnvironment() {
        @Override
        public Field getField() {
            return new Lanes();
        }

        @Override
        public GameplayParameters getParameters() {
            // Reads updater at call time, not when env is built, so it sees whichever updater
            // start made last.
            return updater.getGameplayParameters();
        }

        @Override
        public ParticleUpdater getUpdater() {
            return updater;
        }
    };

    private Particle add(int lane, float progress, Particle.ParticleState state,
                         Particle.ParticleDirection direction, boolean ghost) {
        Particle particle = new Particle(env, 0, lane, progress, state, direction, ghost);
        particles.add(particle);
        return particle;
    }

    private GameProgress start(GameProgress progress) {
        // A new updater on each call lets a looping test start every pass with fresh progress over
        // the same list.
        updater = new ParticleUpdater(particles, new Lanes(), progress);
        return progress;
    }

    private static GameProgress pastTutorial() {
        return new GameProgress(new PlayerInfo(0, true));
    }

    @Test
    public void exitsScoreOneThreeOrFiveByLane() {
        // Points by exit lane for one leftward particle at 0.999 of the track: the middle lane
        // pays 5, its neighbours 3 and the outer lanes 1.
        int[] expected = {1, 3, 5, 3, 1};
        for (int lane = 0; lane < 5; lane++) {
            // Clearing first leaves one particle per pass, so the score counts only this lane's
            // exit.
            particles.clear();
            add(lane, 0.999f, LIVE, TO_LEFT, false);
            GameProgress progress = start(pastTutorial());
            // A step from 0 to 100 ms is enough to carry a particle at 0.999 off the track.
            ParticleUpdater.UpdateResult result = updater.update(100, 0);
            assertEquals(expected[lane], progress.getScore());
            assertEquals(lane, result.fieldExits.get(0).exitLaneIndex);
        }
    }

    @Test
    public void ghostsPassHeadOnParticlesInsteadOfColliding() {
        // Same lane and progress but opposite directions: without the ghost flag this pair would
        // meet head-on, as the same pair does in the collision test below.
        Particle ghost = add(2, 0.45f, LIVE, TO_RIGHT, true);
        Particle other = add(2, 0.45f, LIVE, TO_LEFT, false);
        GameProgress progress = start(pastTutorial());
        assertFalse(updater.update(100, 0).collisionOccurred);
        assertEquals(LIVE, ghost.getState());
        assertEquals(LIVE, other.getState());
        assertEquals(100, progress.getHealth());
    }

    @Test
    public void aBirthIsPostponedWhileANewbornBlocksEveryLane() {
        // Only a rightward particle at 0.05 in lane 2 is live, yet the birth in lane 0 still has
        // to wait.
        add(2, 0.05f, LIVE, TO_RIGHT, false);
        Particle waiting = add(0, 0f, AWAITING_BIRTH, TO_RIGHT, false);
        start(pastTutorial());
        updater.update(100, 0);
        assertEquals(AWAITING_BIRTH, waiting.getState());
        // 0.12 of the track at the starting speed takes 857 ms.
        assertEquals(857, waiting.getBirthTime());

        // Five and a half hours into a game the delay is still added to the millisecond.
        Particle late = new Particle(env, 20_000_000, 0, 0f, AWAITING_BIRTH, TO_RIGHT, false);
        // The first waiting particle stays in the list; this one is created with a birth time of
        // 20,000,000.
        particles.add(late);
        updater.update(20_000_100, 20_000_000);
        // Between 2^24 and 2^25 a float holds only even whole numbers, so the odd result
        // 20,000,857 comes out only if the sum keeps integer precision.
        assertEquals(20_000_857, late.getBirthTime());
    }

    @Test
    public void aLaneChangeBeforePause1CancelsTheTutorial() {
        Particle particle = add(2, 0.3f, LIVE, TO_RIGHT, false);
        // Unlike pastTutorial, a default PlayerInfo leaves the tutorial in progress, so the lane
        // change can cancel it.
        GameProgress progress = start(new GameProgress(new PlayerInfo()));
        Drag drag = new Drag(particle, new Position(particle.getX(), 0f));
        particle.startDrag(drag);
        // Lifting the drag after a move of 0.09 along y at the same x counts as one lane change,
        // from 2 to 3.
        drag.lastTouchPosition = new Position(particle.getX(), 0.09f);
        drag.lifted = true;
        updater.update(100, 0);
        assertEquals(3, particle.getLaneIndex());
        assertTrue(progress.isTutorialCancelled());
    }

    @Test
    public void aCollisionBeforePause2CancelsTheTutorial() {
        add(2, 0.45f, LIVE, TO_RIGHT, false);
        add(2, 0.45f, LIVE, TO_LEFT, false);
        // The head-on pair collides during the step from 1900 to 2000 ms, leaving health at 95.
        GameProgress progress = start(new GameProgress(0, 100, true, true, false, false, false, false));
        assertTrue(updater.update(2000, 1900).collisionOccurred);
        assertEquals(95, progress.getHealth());
        assertTrue(progress.isTutorialCancelled());
    }
}

/*
 * Walks a first-time player through the tutorial, with no player saved. A new game stops in the
 * first tutorial pause, and a drag that moves the right-bound centre particle up a lane ends that
 * pause. Play then stops in the second pause, and some seconds after that pause is resumed the
 * tutorial is stored as completed with health untouched.
 */
package info.caldelia.batterytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.caldelia.batterytraffic.game.Particle;

import org.junit.Test;

public class TutorialTest extends GameTestBase {
    @Test
    public void aNewPlayerGetsBothPausesAndFinishingIsStored() {
        launch();
        tap(NEW_GAME);
        // 1.6 s of frames reach the first pause, which freezes animation until the tutorial resume
        // button is tapped.
        frames(1600, 100);
        assertTrue(scene.isInTutorialPause1());
        assertFalse(scene.isAnimating());
        tap(TUTORIAL_RESUME);

        // The two centre-lane particles head for each other: one is dragged a lane up.
        Particle toRight = null;
        for (Particle p : scene.getParticles()) {
            if (p.getState() == Particle.ParticleState.LIVE
                    && p.getDirection() == Particle.ParticleDirection.TO_RIGHT) {
                toRight = p;
            }
        }
        // One frame runs after resuming, before the drag begins on the particle found above.
        frames(16, 16);
        dragOneLaneUp(toRight);
        assertEquals(3, toRight.getLaneIndex());
        assertFalse(scene.isInTutorialPause1());

        frames(3000, 100);
        assertTrue(scene.isInTutorialPause2());
        assertFalse(scene.isAnimating());
        tap(TUTORIAL_RESUME);
        // Completion is not recorded at the resume tap, only after the frames that follow.
        assertFalse(scene.getPlayerInfo().getTutorialCompleted());
        frames(2800, 100);
        assertTrue(scene.getPlayerInfo().getTutorialCompleted());
        assertEquals(100, scene.getGameProgress().getHealth());
    }
}

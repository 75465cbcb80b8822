package info.caldelia.batterytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import info.caldelia.batterytraffic.game.Particle;

import org.junit.Test;

public class TutorialTest extends GameTestBase {
    @Test
    public void aNewPlayerGetsBothPausesAndFinishingIsStored() {
        launch();
        tap(NEW_GAME);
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
        frames(16, 16);
        touch(MotionEvent.ACTION_DOWN, toRight.getX(), 0f);
        for (float y = 0.05f; y < 0.2f; y += 0.05f) {
            touch(MotionEvent.ACTION_MOVE, toRight.getX(), y);
            frames(16, 16);
        }
        touch(MotionEvent.ACTION_UP, toRight.getX(), 0.2f);
        frames(16, 16);
        assertEquals(3, toRight.getLaneIndex());
        assertFalse(scene.isInTutorialPause1());

        frames(3000, 100);
        assertTrue(scene.isInTutorialPause2());
        assertFalse(scene.isAnimating());
        tap(TUTORIAL_RESUME);
        assertFalse(scene.getPlayerInfo().getTutorialCompleted());
        frames(2800, 100);
        assertTrue(scene.getPlayerInfo().getTutorialCompleted());
        assertEquals(100, scene.getGameProgress().getHealth());
    }
}

/*
 * Checks GameProgress's tutorial state machine. Pause 1 is triggered then cleared, pause 2 is
 * triggered then cleared, and then the tutorial is completed. A call out of that order throws
 * AssertionError, which assertThrows catches. Cancelling blocks transitions until a reset, and the
 * reset restarts or skips the tutorial depending on the player.
 */
package info.caldelia.batterytraffic.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GameProgressTest {
    private static void assertThrows(Runnable transition) {
        try {
            transition.run();
            fail("transition out of order was allowed");
        } catch (AssertionError expected) {
            // thrown by GameProgress
        }
    }

    @Test
    public void tutorialTransitionsGoInOrderAndThrowOutOfIt() {
        GameProgress progress = new GameProgress(new PlayerInfo());
        // Before pause 1 is triggered, neither clearing it nor triggering pause 2 is allowed.
        assertThrows(progress::clearTutorialPause1);
        assertThrows(progress::setTutorialPause2Triggered);
        progress.setTutorialPause1Triggered();
        assertTrue(progress.isInTutorialPause1());
        assertThrows(progress::setTutorialPause1Triggered);
        assertThrows(progress::setTutorialPause2Triggered);
        progress.clearTutorialPause1();
        progress.setTutorialPause2Triggered();
        assertTrue(progress.isInTutorialPause2());
        progress.clearTutorialPause2();
        progress.completeTutorial();
        // After completion, neither cancelling nor completing again is allowed.
        assertThrows(progress::cancelTutorial);
        assertThrows(progress::completeTutorial);
    }

    @Test
    public void aCancelledTutorialAllowsNoTransitionAndAResetStartsItAgain() {
        PlayerInfo playerInfo = new PlayerInfo();
        GameProgress progress = new GameProgress(playerInfo);
        // Cancelling blocks every later transition until reset. A reset restarts the tutorial for
        // a player who has not finished it and skips it for one who has.
        progress.cancelTutorial();
        assertThrows(progress::setTutorialPause1Triggered);
        progress.reset(playerInfo);
        assertTrue(progress.isBeforeTutorialPause1());

        playerInfo.setTutorialCompleted();
        progress.reset(playerInfo);
        assertFalse(progress.isTutorialOngoing());
    }
}

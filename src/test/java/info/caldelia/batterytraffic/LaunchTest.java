/*
 * Launches the activity once. It checks that the launch installs DefaultExceptionHandler as the
 * process-wide default and opens on the start screen with no game begun.
 */
package info.caldelia.batterytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.caldelia.batterytraffic.game.GameState;

import org.junit.Test;

public class LaunchTest extends GameTestBase {
    @Test
    public void launchShowsStartScreen() {
        launch();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultExceptionHandler);
        assertEquals(GameState.NOT_STARTED, scene.getGameState());
    }
}

/*
 * Checks that the game survives the activity's pause. Pausing during play writes the game, and the
 * next launch restores time, score, health, high score and every particle field while staying
 * paused. Pausing once the game is ending deletes the saved game but keeps the player file.
 * Unreadable save bytes give a fresh start and a logged failure.
 */
package info.caldelia.batterytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.caldelia.batterytraffic.game.GameState;
import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.game.PlayerInfo;
import info.caldelia.batterytraffic.persistence.GameStateLoader;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaveRestoreTest extends GameTestBase {
    @Test
    public void pausingSavesAnOngoingGameAndTheNextLaunchRestoresIt() {
        savePlayer(new PlayerInfo(7, true));
        launch();
        tap(NEW_GAME);
        // 9 s of 100 ms frames moves play well past its start before the pause saves it.
        frames(9000, 100);
        long time = scene.getTime();
        int score = scene.getGameProgress().getScore();
        int health = scene.getGameProgress().getHealth();
        List<Particle> before = new ArrayList<>(scene.getParticles());
        // Pausing the activity writes the save; the next launch builds a new activity and Scene
        // that read it back.
        controller.pause();

        launch();
        assertEquals(GameState.ONGOING, scene.getGameState());
        // A restored game comes back paused, to be resumed by a tap.
        assertFalse(scene.isAnimating());
        assertEquals(time, scene.getTime());
        assertEquals(score, scene.getGameProgress().getScore());
        assertEquals(health, scene.getGameProgress().getHealth());
        assertEquals(7, scene.getPlayerInfo().getHighScore());
        List<Particle> after = new ArrayList<>(scene.getParticles());
        assertEquals(before.size(), after.size());
        // The lists are compared index by index, so a restore must keep the particle order as well
        // as each field.
        for (int i = 0; i < before.size(); i++) {
            Particle b = before.get(i);
            Particle a = after.get(i);
            assertEquals(b.getState(), a.getState());
            assertEquals(b.getDirection(), a.getDirection());
            assertEquals(b.getLaneIndex(), a.getLaneIndex());
            assertEquals(b.getProgress(), a.getProgress(), 0f);
            assertEquals(b.getBirthTime(), a.getBirthTime());
            assertEquals(b.isGhost(), a.isGhost());
        }
    }

    @Test
    public void pausingOutsideAGameDeletesTheSavedGameButKeepsThePlayer() {
        // Health 5 with a head-on pair on the centre lane: the collision two frames after resuming
        // ends the game.
        saveGame(new PlayerInfo(0, true), progress(0, 5),
                particle(2, 0.43f, Particle.ParticleDirection.TO_RIGHT),
                particle(2, 0.43f, Particle.ParticleDirection.TO_LEFT));
        launch();
        tap(RESUME);
        frames(200, 100);
        assertEquals(GameState.ENDING, scene.getGameState());
        controller.pause();
        // Only the game file is deleted; the player file survives.
        assertNull(GameStateLoader.loadGameState(context()));
        assertNotNull(GameStateLoader.loadPlayerInfo(context()));
    }

    @Test
    public void aCorruptSaveGivesAFreshStartAndALogLine() throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(context().getFilesDir(), "btGameState.dat"))) {
            // Raw text without an object-stream header cannot be read, so the load fails and is
            // logged rather than stopping the launch.
            out.write("not a saved game".getBytes());
        }
        launch();
        assertEquals(GameState.NOT_STARTED, scene.getGameState());
        assertTrue(log(), log().contains("GameStateLoader: Cannot load game state."));
    }
}

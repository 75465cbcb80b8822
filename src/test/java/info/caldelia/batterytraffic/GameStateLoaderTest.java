/*
 * Checks how GameStateLoader fails. A missing save reads as null and logs nothing. A file with an
 * unknown format version, or with a record of the wrong type, reads as null and leaves a line in
 * the log. writeFile builds these files by hand: an int version followed by one serialized object.
 */
package info.caldelia.batterytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.caldelia.batterytraffic.persistence.GameStateLoader;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class GameStateLoaderTest extends GameTestBase {
    private static void writeFile(String name, int version, Object record) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context().getFilesDir(), name)))) {
            // The version comes first and the record second, so each file is a well-formed stream
            // whose content alone is wrong.
            out.writeInt(version);
            out.writeObject(record);
        }
    }

    @Test
    public void aMissingFileGivesNullWithoutALogLine() {
        assertNull(GameStateLoader.loadGameState(context()));
        assertNull(GameStateLoader.loadPlayerInfo(context()));
        assertEquals("", log());
    }

    @Test
    public void anotherVersionOrAnotherRecordGivesNullAndALogLine() throws IOException {
        writeFile("btGameState.dat", 1, null);
        assertNull(GameStateLoader.loadGameState(context()));
        assertTrue(log(), log().contains("Unsupported game state file format version (1)"));

        // Version 0 passes the version check, so the String reaches the cast and fails there,
        // which logs a ClassCastException.
        writeFile("btPlayerInfo.dat", 0, "not a record");
        assertNull(GameStateLoader.loadPlayerInfo(context()));
        assertTrue(log(), log().contains("GameStateLoader: Cannot load player info.\n"));
        assertTrue(log(), log().contains("java.lang.ClassCastException"));
    }
}

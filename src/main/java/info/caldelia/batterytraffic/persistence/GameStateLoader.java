/*
 * Reads, writes and deletes two files in the app's private files directory: one holds a scene
 * record and the other a player info record. Each file is a Java object stream holding an int
 * format version followed by one serialized record, so saving writes the version first and loading
 * reads it first. Loading returns null when the file is absent or unreadable, when the version
 * differs, or when anything throws. Saving logs failures instead of throwing. The two files are
 * handled independently and share no state.
 */
package info.caldelia.batterytraffic.persistence;

import android.content.Context;

import info.caldelia.batterytraffic.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameStateLoader {
    private static final String GAME_STATE_FILE_NAME = "btGameState.dat";
    /**
     * This is written before the record and compared on load. A file carrying a different number,
     * say 1, is logged as unsupported and load returns null.
     */
    private static final int GAME_STATE_FILE_FORMAT_VERSION = 0;

    private static final String PLAYER_INFO_FILE_NAME = "btPlayerInfo.dat";
    private static final int PLAYER_INFO_FILE_FORMAT_VERSION = 0;

    private GameStateLoader() {
        // prevent instantiation
    }

    /**
     * Returns the deserialized scene record, or null in any failure case, so callers must treat
     * null as no saved game.
     */
    public static SceneRecordV0 loadGameState(Context context) {
        SceneRecordV0 gameStateRecord = null;
        File file = new File(context.getFilesDir(), GAME_STATE_FILE_NAME);
        // A missing file, a directory with this name or an unreadable file leads straight to
        // returning null without any logging.
        if (file.exists() && file.isFile() && file.canRead()) {
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(file);
                ObjectInputStream in = new ObjectInputStream(fileIn);
                // The int must be read before the object, matching the order in which
                // saveGameState writes them.
                int fileFormatVersion = in.readInt();
                if (fileFormatVersion == GAME_STATE_FILE_FORMAT_VERSION) {
                    // If the stream holds another type, the cast throws ClassCastException, which
                    // the catch below turns into a logged null result.
                    gameStateRecord = (SceneRecordV0)in.readObject();
                } else {
                    Logger.log(context, "GameStateLoader: Cannot load game state. " +
                        "Unsupported game state file format version (" + fileFormatVersion + ")");
                }
            } catch (Exception ex) {
                // Catching Exception also covers ClassNotFoundException and InvalidClassException
                // from a changed record class, so a stale save is logged rather than propagated to
                // the caller.
                Logger.log(context, "GameStateLoader: Cannot load game state.");
                Logger.logException(context, ex);
            } finally {
                // The file stream is closed even when reading the stream header threw.
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (IOException ex) {
                        Logger.log(context, "GameStateLoader: Cannot close stream after loading game state");
                        Logger.logException(context, ex);
                    }
                }
            }
        }
        return gameStateRecord;
    }

    /**
     * Rewrites the whole file on each call. A null record is written as a null object and later
     * loads back as null.
     */
    public static void saveGameState(Context context, SceneRecordV0 gameStateRecord) {
        File file = new File(context.getFilesDir(), GAME_STATE_FILE_NAME);
        ObjectOutputStream out = null;
        try {
            // Passing false truncates any earlier contents instead of appending a second version
            // and record after them.
            out = new ObjectOutputStream(new FileOutputStream(file, false));
            out.writeInt(GAME_STATE_FILE_FORMAT_VERSION);
            out.writeObject(gameStateRecord);
        } catch (IOException ex) {
            Logger.log(context, "GameStateLoader: Cannot save game state. ");
            Logger.logException(context, ex);
        } finally {
            if (out != null) {
                try {
                    // Closing the object stream also flushes it and closes the underlying
                    // FileOutputStream.
                    out.close();
                } catch (IOException ex) {
                    Logger.log(context, "GameStateLoader: Cannot close stream after saving game state");
                    Logger.logException(context, ex);
                }
            }
        }
    }

    /**
     * After this, loadGameState returns null. The result of delete is ignored, so a missing file
     * is not treated as an error.
     */
    public static void deleteGameState(Context context) {
        File file = new File(context.getFilesDir(), GAME_STATE_FILE_NAME);
        file.delete();
    }

    /**
     * Mirrors loadGameState for the player info file, using its own version constant, and returns
     * null in the same failure cases.
     */
    public static PlayerInfoRecordV0 loadPlayerInfo(Context context) {
        PlayerInfoRecordV0 playerInfoRecord = null;
        File file = new File(context.getFilesDir(), PLAYER_INFO_FILE_NAME);
        if (file.exists() && file.isFile() && file.canRead()) {
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(file);
                ObjectInputStream in = new ObjectInputStream(fileIn);
                // The int is read before the object, in the same order savePlayerInfo writes them.
                int fileFormatVersion = in.readInt();
                if (fileFormatVersion == PLAYER_INFO_FILE_FORMAT_VERSION) {
                    playerInfoRecord = (PlayerInfoRecordV0) in.readObject();
                } else {
                    Logger.log(context, "GameStateLoader: Cannot load player info. " +
                            "Unsupported player info file format version (" + fileFormatVersion + ")");
                }
            } catch (Exception ex) {
                Logger.log(context, "GameStateLoader: Cannot load player info.");
                Logger.logException(context, ex);
            } finally {
                // The file stream is closed even when reading the stream header threw.
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (IOException ex) {
                        Logger.log(context, "GameStateLoader: Cannot close stream after loading player info");
                        Logger.logException(context, ex);
                    }
                }
            }
        }
        return playerInfoRecord;
    }

    /**
     * Overwrites the player info file with the version int and then the record, logging any
     * IOException instead of throwing it.
     */
    public static void savePlayerInfo(Context context, PlayerInfoRecordV0 playerInfoRecord) {
        File file = new File(context.getFilesDir(), PLAYER_INFO_FILE_NAME);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file, false));
            out.writeInt(PLAYER_INFO_FILE_FORMAT_VERSION);
            out.writeObject(playerInfoRecord);
        } catch (IOException ex) {
            Logger.log(context, "GameStateLoader: Cannot save player info. ");
            Logger.logException(context, ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.log(context, "GameStateLoader: Cannot close stream after saving player info");
                    Logger.logException(context, ex);
                }
            }
        }
    }

    /**
     * After this, loadPlayerInfo returns null until savePlayerInfo runs again.
     */
    public static void deletePlayerInfo(Context context) {
        File file = new File(context.getFilesDir(), PLAYER_INFO_FILE_NAME);
        file.delete();
    }
}

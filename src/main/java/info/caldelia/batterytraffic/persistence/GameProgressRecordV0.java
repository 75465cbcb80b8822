/*
 * Copies the score, health and six tutorial flags out of a GameProgress into final fields so they
 * can be written with Java serialization. When the record is read back, it builds a fresh
 * GameProgress from those fields.
 */
package info.caldelia.batterytraffic.persistence;

import info.caldelia.batterytraffic.game.GameProgress;

import java.io.Serializable;

// on-disk representation of GameProgress
class GameProgressRecordV0 implements Serializable {

    /**
     * This is fixed at 0. Changing it, or changing the fields incompatibly, makes files written
     * earlier fail to deserialize, and the loader then yields null.
     */
    private static final long serialVersionUID = 0;

    private final int score;
    private final int health;
    private final boolean tutorialPause1Triggered;
    private final boolean tutorialPause1Cleared;
    private final boolean tutorialPause2Triggered;
    private final boolean tutorialPause2Cleared;
    private final boolean tutorialCompleted;
    private final boolean tutorialCancelled;

    public GameProgressRecordV0(GameProgress progress) {
        score = progress.getScore();
        health = progress.getHealth();
        tutorialPause1Triggered = progress.isTutorialPause1Triggered();
        tutorialPause1Cleared = progress.isTutorialPause1Cleared();
        tutorialPause2Triggered = progress.isTutorialPause2Triggered();
        tutorialPause2Cleared = progress.isTutorialPause2Cleared();
        tutorialCompleted = progress.isTutorialCompleted();
        tutorialCancelled = progress.isTutorialCancelled();
    }

    public GameProgress createGameProgress() {
        // The argument order must match the GameProgress constructor's parameter order, because
        // swapping two of the booleans would still compile but restore the wrong flags.
        return new GameProgress(score, health,
                tutorialPause1Triggered, tutorialPause1Cleared,
                tutorialPause2Triggered, tutorialPause2Cleared,
                tutorialCompleted, tutorialCancelled);
    }
}

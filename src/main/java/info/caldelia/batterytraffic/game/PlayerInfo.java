/*
 * Holds a player's high score and tutorial-completed flag; the no-argument constructor starts them
 * at 0 and false.
 */
package info.caldelia.batterytraffic.game;

public class PlayerInfo {

    private int highScore;
    private boolean tutorialCompleted;

    public PlayerInfo(int highScore, boolean tutorialCompleted) {
        this.highScore = highScore;
        this.tutorialCompleted = tutorialCompleted;
    }

    public PlayerInfo() {
        this(0, false);
    }

    public int getHighScore() {
        return highScore;
    }

    public boolean getTutorialCompleted() {
        return tutorialCompleted;
    }

    /**
     * This only ever sets the flag to true, so clearing it needs a new instance.
     */
    public void setTutorialCompleted() {
        tutorialCompleted = true;
    }

    /**
     * This overwrites the score unconditionally, even with a lower value, so any comparison is up
     * to the caller.
     */
    public void setHighScore(int score) {
        highScore = score;
    }
}

/*
 * Tracks score, health and a one-way tutorial sequence. In that sequence, pause 1 is triggered and
 * cleared, then pause 2 is triggered and cleared, and the tutorial ends by completion or
 * cancellation. The package-private mutators throw AssertionError when called out of that order.
 * The query methods derive the current phase from the flags. reset starts a fresh game and skips
 * the whole tutorial for a player who has already completed it.
 */
package info.caldelia.batterytraffic.game;

/**
 * Encapsulates the main logic of tracking game score and state.
 * This includes the ability to go through the tutorial.
 */
public class GameProgress {

    private static final int INITIAL_HEALTH = 100;
    private static final int HEALTH_REDUCTION_AMOUNT = 5;

    private int score;
    private int health;
    private boolean tutorialPause1Triggered;
    private boolean tutorialPause1Cleared;
    private boolean tutorialPause2Triggered;
    private boolean tutorialPause2Cleared;
    private boolean tutorialCompleted;
    private boolean tutorialCancelled;

    /**
     * Sets every field exactly as given, without the ordering checks that the mutators apply.
     */
    public GameProgress(int initialScore, int initialHealth,
                        boolean tutorialPause1Triggered, boolean tutorialPause1Cleared,
                        boolean tutorialPause2Triggered, boolean tutorialPause2Cleared,
                        boolean tutorialCompleted, boolean tutorialCancelled) {
        this.score = initialScore;
        this.health = initialHealth;
        this.tutorialPause1Triggered = tutorialPause1Triggered;
        this.tutorialPause1Cleared = tutorialPause1Cleared;
        this.tutorialPause2Triggered = tutorialPause2Triggered;
        this.tutorialPause2Cleared = tutorialPause2Cleared;
        this.tutorialCompleted = tutorialCompleted;
        this.tutorialCancelled = tutorialCancelled;
    }

    public GameProgress(PlayerInfo playerInfo) {

        reset(playerInfo);

    }

    /**
     * Resets the score and health.
     * The tutorial progress is taken from the player info.
     */
    public void reset(PlayerInfo playerInfo) {

        score = 0;
        health = INITIAL_HEALTH;

        // All four pause flags copy the completion flag. A player who finished the tutorial
        // therefore starts with every pause behind them, while everyone else starts with all flags
        // false.
        tutorialCompleted = playerInfo.getTutorialCompleted();
        tutorialPause1Triggered = tutorialCompleted;
        tutorialPause1Cleared = tutorialCompleted;
        tutorialPause2Triggered = tutorialCompleted;
        tutorialPause2Cleared = tutorialCompleted;
        // Cancellation is not carried over, so a cancelled tutorial restarts from pause 1 on the
        // next reset unless it was completed.
        tutorialCancelled = false;

    }

    public int getScore() {
        return score;
    }

    /**
     * The score has no bound or sign check.
     */
    void incrementScore(int points) {
        score += points;
    }

    public int getHealth() {
        return health;
    }

    void decrementHealth() {
        // Health is clamped at zero. From 100 it reaches 0 after 20 calls, and further calls leave
        // it at 0.
        health = Math.max(health - HEALTH_REDUCTION_AMOUNT, 0);
    }

    public boolean isTutorialPause1Triggered() {
        return tutorialPause1Triggered;
    }

    public boolean isTutorialPause1Cleared() {
        return tutorialPause1Cleared;
    }

    public boolean isTutorialPause2Triggered() {
        return tutorialPause2Triggered;
    }

    public boolean isTutorialPause2Cleared() {
        return tutorialPause2Cleared;
    }

    public boolean isTutorialCancelled() {
        return tutorialCancelled;
    }

    public boolean isTutorialCompleted() {
        return tutorialCompleted;
    }

    void setTutorialPause1Triggered() {
        if (!isBeforeTutorialPause1())
            throw new AssertionError("GameProgress: setTutorialPause1Triggered cannot be called in this state");
        tutorialPause1Triggered = true;
    }

    void clearTutorialPause1() {
        if (!isInTutorialPause1())
            throw new AssertionError("GameProgress: clearTutorialPause1 cannot be called in this state");
        tutorialPause1Cleared = true;
    }

    /**
     * This requires an ongoing tutorial with pause 1 cleared and pause 2 not yet triggered.
     */
    void setTutorialPause2Triggered() {
        if (!isAfterTutorialPause1() || !isBeforeTutorialPause2())
            throw new AssertionError("GameProgress: setTutorialPause2Triggered cannot be called in this state");
        tutorialPause2Triggered = true;
    }

    void clearTutorialPause2() {
        if (!isInTutorialPause2())
            throw new AssertionError("GameProgress: clearTutorialPause2 cannot be called in this state");
        tutorialPause2Cleared = true;
    }

    /**
     * Cancel and complete both require an ongoing tutorial. Calling either one twice, or calling
     * both, throws.
     */
    void cancelTutorial() {
        if (!isTutorialOngoing())
            throw new AssertionError("GameProgress: cancelTutorial cannot be called in this state");
        tutorialCancelled = true;
    }

    void completeTutorial() {
        if (!isTutorialOngoing())
            throw new AssertionError("GameProgress: completeTutorial cannot be called in this state");
        tutorialCompleted = true;
    }

    /**
     * Every phase query below returns false once the tutorial is completed or cancelled.
     */
    boolean isTutorialOngoing() {
        return !tutorialCompleted && !tutorialCancelled;
    }

    boolean isBeforeTutorialPause1() {
        return isTutorialOngoing() && !tutorialPause1Triggered;
    }

    public boolean isInTutorialPause1() {
        return isTutorialOngoing() && tutorialPause1Triggered && !tutorialPause1Cleared;
    }

    /**
     * This stays true from the clearing of pause 1 through pause 2 and afterwards, until the
     * tutorial ends.
     */
    boolean isAfterTutorialPause1() {
        return isTutorialOngoing() && tutorialPause1Cleared;
    }

    boolean isBeforeTutorialPause2() {
        return isTutorialOngoing() && !tutorialPause2Triggered;
    }

    public boolean isInTutorialPause2() {
        return isTutorialOngoing() && tutorialPause2Triggered && !tutorialPause2Cleared;
    }


}

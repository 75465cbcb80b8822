/*
 * Derives gameplay tuning from the current score in GameProgress. Speed rises in small steps as
 * the score grows. The other values come from three-entry tables indexed by a difficulty step.
 * Every getter reads the score on each call, so the values follow score changes without any
 * refresh.
 */
package info.caldelia.batterytraffic.game;

public class GameplayParameters {

    /**
     * The tutorial pause times are fixed and do not depend on the score.
     */
    private static final long TUTORIAL_PAUSE_1_TIME = 1500;
    private static final long TUTORIAL_PAUSE_2_TIME = 4500;
    public static final int INITIAL_MAX_REANIMATION_TIME = 16000;

    private static final float BASE_SPEED = 0.00014f;
    private static final float SPEED_INCREASE_AMOUNT = 0.000001f;
    private static final int SPEED_INCREASE_INTERVAL = 20;

    // Difficulty ramp parameters
    private static final float[] earlyBirthProbabilityValues = new float[]{0, 0.025f, 0.05f};
    /**
     * The first entry reuses the public INITIAL_MAX_REANIMATION_TIME, so the starting value is
     * available outside this class.
     */
    private static final int[] maxReanimationTimeValues = new int[]{INITIAL_MAX_REANIMATION_TIME, 12000, 8000};
    private static final float[] birthMinDistanceFrontValues = new float[]{8, 6, 4};
    private static final float[] birthMinDistanceBackValues = new float[]{1.2f, 1.0f, 0.6f};
    private static final float[] desirableEncounterDistanceMaxValues = new float[]{10.0f, 8.0f, 6.0f};
    private static final int[] desirableEncounterCountValues = new int[]{1, 1, 2};
    private static final int[] minAllowableEncounterCountValues = new int[]{0, 1, 1};
    private static final float[] minXDistanceBetweenNewbornParticleValues = new float[]{3.0f, 1.5f, 1.05f};
    private static final float[] collisionWarningDistanceValues = new float[]{8.0f, 6.0f, 4.0f};

    private final GameProgress gameProgress;

    GameplayParameters(GameProgress gameProgress) {
        this.gameProgress = gameProgress;
    }

    /**
     * Step 0 covers scores below 75, step 1 covers 75 to 249, and step 2 covers 250 and above. For
     * example, a score of 100 gives step 1 and a max reanimation time of 12000. Each table must
     * therefore hold at least three entries.
     */
    private int getDifficultyStep() {
        int score = gameProgress.getScore();
        return (score < 75) ? 0 : ((score < 250) ? 1 : 2);
    }

    public float getSpeed() {
        // Integer division floors score / 20 before scaling. A score of 45 gives 2 increments, so
        // the speed is 0.00014 + 0.000002 = 0.000142. A score of 39 gives only 1 increment.
        return BASE_SPEED + (gameProgress.getScore() / SPEED_INCREASE_INTERVAL) * SPEED_INCREASE_AMOUNT;
    }

    long getTutorialPause1Time() {
        return TUTORIAL_PAUSE_1_TIME;
    }

    long getTutorialPause2Time() {
        return TUTORIAL_PAUSE_2_TIME;
    }

    float getEarlyBirthProbability() {
        return earlyBirthProbabilityValues[getDifficultyStep()];
    }

    int getMaxReanimationTime() {
        return maxReanimationTimeValues[getDifficultyStep()];
    }

    float getBirthMinDistanceFront() {
        return birthMinDistanceFrontValues[getDifficultyStep()];
    }

    float getBirthMinDistanceBack() {
        return birthMinDistanceBackValues[getDifficultyStep()];
    }

    float getDesirableEncounterDistanceMax() {
        return desirableEncounterDistanceMaxValues[getDifficultyStep()];
    }

    int getDesirableEncounterCount() {
        return desirableEncounterCountValues[getDifficultyStep()];
    }

    int getMinAllowableEncounterCount() {
        return minAllowableEncounterCountValues[getDifficultyStep()];
    }

    float getMinXDistanceBetweenNewbornParticles() {
        return minXDistanceBetweenNewbornParticleValues[getDifficultyStep()];
    }

    float getCollisionWarningDistance() {
        return collisionWarningDistanceValues[getDifficultyStep()];
    }

}

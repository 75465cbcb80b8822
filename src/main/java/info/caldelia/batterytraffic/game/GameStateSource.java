/*
 * Read-only view of the game phase, tutorial pauses and animation, which buttons query.
 */
package info.caldelia.batterytraffic.game;

public interface GameStateSource {
    GameState getGameState();
    boolean isInTutorialPause();
    boolean isInTutorialPause1();
    boolean isInTutorialPause2();
    boolean isAnimating();
}

/*
 * Lifecycle phases of one game, from before its start through ending to over.
 */
package info.caldelia.batterytraffic.game;

public enum GameState {
    NOT_STARTED, ONGOING, ENDING, OVER
}

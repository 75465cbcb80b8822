package info.caldelia.batterytraffic.game;

/**
 * A point in world space, the coordinates of the field and the buttons.
 */
public class Position {

    public float x;
    public float y;

    public Position(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

package info.caldelia.batterytraffic.game;

/**
 * An opaque RGB colour, each component from 0 to 1; opacity is given where it is drawn.
 */
public class Color {

    public final float r;
    public final float g;
    public final float b;

    public Color(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}

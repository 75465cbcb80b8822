/*
 * Mutable record of one touch drag on a particle, holding validity and lift flags plus the last
 * touch position; a new drag starts valid and not lifted.
 */
package info.caldelia.batterytraffic.game;

public class Drag {

    public boolean valid;
    public boolean lifted;
    public final Particle particle;

    public Position lastTouchPosition;

    public Drag(Particle particle, Position lastTouchPosition) {

        this.valid = true;
        this.lifted = false;

        this.particle = particle;

        this.lastTouchPosition = lastTouchPosition;

    }

}

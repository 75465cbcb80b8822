package info.caldelia.batterytraffic.rendering;

/**
 * {@code TouchEventInfo} is a container for a touch event's specification.
 */
public class TouchEventInfo {
    /** The unique identifier of the pointer causing the touch event. */
    public final int pointerId;

    /** The touch event's X coordinate on screen. */
    public final float screenX;

    /** The touch event's Y coordinate on screen. */
    public final float screenY;

    /**
     * Instantiates a {@code TouchEventInfo} object.
     *
     * @param pointerId the unique identifier of the pointer causing the touch
     *                  event
     * @param screenX the touch event's X coordinate on screen
     * @param screenY the touch event's Y coordinate on screen
     */
    public TouchEventInfo(int pointerId, float screenX, float screenY) {
        // Scene reads the coordinates as fractions of the view from 0 to 1, with Y growing
        // downward. Raw pixel values would map outside the projection.
        this.pointerId = pointerId;
        this.screenX = screenX;
        this.screenY = screenY;
    }
}

/*
 * Geometry of the playing field and the visible screen in one coordinate space, which button
 * layout reads; lane indices outside the valid range throw.
 */
package info.caldelia.batterytraffic.game;

public interface Field {

    int getLaneCount();
    float getLaneWidth();

    // Borders of the playing field
    float getLeftX();
    float getRightX();

    float getLaneCenterY(int lane) throws IndexOutOfBoundsException;

    float getScreenLeftX();
    float getScreenRightX();
    float getScreenTopY();
    float getScreenTopMargin();
    float getScreenBottomY();
    float getLogoAreaBottomY();

}

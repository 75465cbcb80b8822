/*
 * Fixed Field implementation made entirely of constants. It defines five lanes of width 0.25
 * stacked symmetrically about y = 0, between separators at x = -1 and 1, inside a wider screen
 * area. Only getLaneCenterY computes anything.
 */
package info.caldelia.batterytraffic.game;

public class Lanes implements Field {

    private static final int LANE_COUNT = 5;
    private static final float LANE_WIDTH = 0.25f;
    private static final float SEPARATOR_LEFT_X = -1.0f;
    private static final float SEPARATOR_RIGHT_X = 1.0f;
    private static final float LOGO_AREA_BOTTOM_Y = -0.3f;
    /**
     * The screen extends 0.225 beyond each separator.
     */
    private static final float SCREEN_LEFT_X = -1.225f;
    private static final float SCREEN_RIGHT_X = 1.225f;
    private static final float SCREEN_TOP_MARGIN = 0.05f;
    /**
     * The screen spans 1.55 vertically, from -0.725 to 0.825.
     */
    private static final float SCREEN_TOP_Y = 0.825f;
    private static final float SCREEN_BOTTOM_Y = -0.725f;

    public Lanes() {
    }

    @Override
    public int getLaneCount() {
        return LANE_COUNT;
    }

    @Override
    public float getLaneWidth() {
        return LANE_WIDTH;
    }

    @Override
    public float getLeftX() {
        return SEPARATOR_LEFT_X;
    }

    @Override
    public float getRightX() {
        return SEPARATOR_RIGHT_X;
    }

    @Override
    public float getLaneCenterY(int lane) {

        // Valid lanes are 0 to 4.
        if ((lane < 0) || (lane >= LANE_COUNT))
            throw new IndexOutOfBoundsException("Invalid lane index");

        // The bottom centre is -0.625 + 0.125 = -0.5, which gives lane centres -0.5, -0.25, 0,
        // 0.25 and 0.5. The lanes cover y from -0.625 to 0.625.
        float bottomLaneCenter = -0.5f * LANE_COUNT * LANE_WIDTH + 0.5f * LANE_WIDTH;
        return bottomLaneCenter + lane * LANE_WIDTH;

    }

    @Override
    public float getScreenLeftX() {
        return SCREEN_LEFT_X;
    }

    @Override
    public float getScreenRightX() {
        return SCREEN_RIGHT_X;
    }

    @Override
    public float getScreenTopY() {
        return SCREEN_TOP_Y;
    }

    @Override
    public float getScreenTopMargin() {
        return SCREEN_TOP_MARGIN;
    }

    @Override
    public float getScreenBottomY() {
        return SCREEN_BOTTOM_Y;
    }

    @Override
    public float getLogoAreaBottomY() {
        return LOGO_AREA_BOTTOM_Y;
    }

}

/*
 * Builds a PointGainIndicatorRenderer on a real MainActivity under Robolectric with fake lane
 * fields. It checks that the constructor accepts a field whose edges leave room on both sides and
 * throws AssertionError when indicators would fall off the left of the screen.
 */
package info.caldelia.batterytraffic.rendering;

import info.caldelia.batterytraffic.GameTestBase;
import info.caldelia.batterytraffic.MainActivity;
import info.caldelia.batterytraffic.game.Lanes;

import org.junit.Test;
import org.robolectric.Robolectric;

/** GameTestBase restores the uncaught exception handler and closes the log after each test. */
public class PointGainIndicatorRendererTest extends GameTestBase {
    private static void build(Lanes field) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Constructing the renderer is the whole test: any check it makes on the field runs here.
        new PointGainIndicatorRenderer(activity, new TextureProgram(activity), new Quad(), field);
    }

    @Test
    public void indicatorsFitBesideAFieldThatLeavesRoomOnBothSides() {
        build(new Lanes() {
            @Override
            public float getLeftX() {
                return -0.9f;
            }

            @Override
            public float getRightX() {
                return 0.9f;
            }
        });
    }

    @Test(expected = AssertionError.class)
    public void indicatorsThatWouldLeaveTheScreenOnTheLeftAreALayoutError() {
        // Only the left edge moves, to -1.1, past the -0.9 that passes above; the right edge keeps
        // the value from Lanes.
        build(new Lanes() {
            @Override
            public float getLeftX() {
                return -1.1f;
            }
        });
    }
}

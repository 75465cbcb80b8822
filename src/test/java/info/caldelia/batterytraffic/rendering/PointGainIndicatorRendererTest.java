package info.caldelia.batterytraffic.rendering;

import info.caldelia.batterytraffic.MainActivity;
import info.caldelia.batterytraffic.game.Lanes;
import info.caldelia.batterytraffic.util.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointGainIndicatorRendererTest {
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        Logger.close();
    }

    private static void build(Lanes field) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        build(new Lanes() {
            @Override
            public float getLeftX() {
                return -1.1f;
            }
        });
    }
}

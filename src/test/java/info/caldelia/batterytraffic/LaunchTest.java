package info.caldelia.batterytraffic;

import static org.junit.Assert.assertEquals;

import info.caldelia.batterytraffic.game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static info.caldelia.batterytraffic.rendering.Scene scene(BtGLSurfaceView view) {
        try {
            java.lang.reflect.Field f = BtGLSurfaceView.class.getDeclaredField("scene");
            f.setAccessible(true);
            return (info.caldelia.batterytraffic.rendering.Scene) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launchShowsStartScreen() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            BtGLSurfaceView view = (BtGLSurfaceView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(GameState.NOT_STARTED, scene(view).getGameState());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}

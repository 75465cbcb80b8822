/*
 * Checks the rendering setup. A launch with frames leaves no "Cannot load" line in the log,
 * renders continuously, and sets sticky immersive mode. Losing window focus switches the view to
 * on-demand rendering and stops the animation. The second test hands TextureLoader a string
 * resource and expects a RuntimeException.
 */
package info.caldelia.batterytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.View;

import info.caldelia.batterytraffic.util.TextureLoader;

import org.junit.Test;

public class RenderTest extends GameTestBase {
    @Test
    public void surfaceBuildsEveryRendererAndFocusSwitchesRendering() {
        launch();
        frames(100, 16);
        assertFalse(log(), log().contains("Cannot load"));
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        tap(NEW_GAME);
        assertTrue(scene.isAnimating());
        // Focus changes are handled through the GL thread, so sync waits for them before the
        // render mode is read.
        activity.onWindowFocusChanged(false);
        sync();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        assertFalse(scene.isAnimating());
    }

    @Test(expected = RuntimeException.class)
    public void textureLoaderThrowsOnAResourceThatIsNoImage() {
        launch();
        // A string resource is no image, so loading it as a texture must end in a
        // RuntimeException.
        TextureLoader.LoadTexture(activity, R.string.app_name, 1);
    }
}

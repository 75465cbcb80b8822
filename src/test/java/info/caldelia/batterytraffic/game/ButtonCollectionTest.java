/*
 * Unit-tests ButtonCollection without the Android framework. A GameStateSource backed by plain
 * fields lets each test switch the state, animation and tutorial pause. Each handler records its
 * own name, so hit() reports which button a world-space touch reaches. The tests pin the button
 * centres for each state, show that a point on a button's edge misses, and show that hidden
 * buttons take no touch.
 */
package info.caldelia.batterytraffic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ButtonCollectionTest {
    private GameState state = GameState.NOT_STARTED;
    private boolean animating = false;
    private boolean tutorialPause = false;
    /**
     * isInTutorialPause and isInTutorialPause1 share one flag while pause 2 stays false, so a
     * single field switches the buttons to the first-pause layout.
     */
    private final GameStateSource gss = new GameStateSource() {
        @Override
        public GameState getGameState() {
            return state;
        }

        @Override
        public boolean isInTutorialPause() {
            return tutorialPause;
        }

        @Override
        public boolean isInTutorialPause1() {
            return tutorialPause;
        }

        @Override
        public boolean isInTutorialPause2() {
            return false;
        }

        @Override
        public boolean isAnimating() {
            return animating;
        }
    };
    private final List<String> touched = new ArrayList<>();
    private ButtonCollection buttons;

    private Button.TouchDownHandler handler(final String name) {
        return new Button.TouchDownHandler() {
            @Override
            public void touchDown() {
                touched.add(name);
            }
        };
    }

    @Before
    public void build() {
        buttons = new ButtonCollection(new Lanes(), gss, handler("pause"), handler("resume"),
                handler("new game"), handler("quit"), handler("report"));
    }

    /** The name of the button that a touch at (x, y) hits, as the Scene tries them, or null. */
    private String hit(float x, float y) {
        touched.clear();
        // Buttons are tried in collection order and the first one that contains the point takes
        // the touch, so overlaps resolve by that order.
        for (Button button : buttons.getButtons()) {
            if (button.isInside(new Position(x, y))) {
                button.touchDown();
                break;
            }
        }
        return touched.isEmpty() ? null : touched.get(0);
    }

    @Test
    public void edgesAreExclusiveAndHiddenButtonsMiss() {
        state = GameState.ONGOING;
        animating = true;
        assertEquals("pause", hit(0.95f, 0.725f));
        // Points 0.05 off the pause centre, to the left or above, miss: that distance is the
        // button's edge, and the edge counts as outside.
        assertNull(hit(0.9f, 0.725f));
        assertNull(hit(0.95f, 0.775f));
        // While play runs the report area is hidden.
        assertNull(hit(-0.85f, 0.675f));
        animating = false;
        // Once play stops, the pause button hides and the report area shows.
        assertNull(hit(0.95f, 0.725f));
        assertEquals("report", hit(-0.85f, 0.675f));
    }

    @Test
    public void buttonsMoveWithTheState() {
        assertEquals("new game", hit(-0.175f, -0.45f));
        assertEquals("quit", hit(0.175f, -0.45f));
        state = GameState.ONGOING;
        // In an ongoing game that is not running, resume, new game and quit sit in a row at y
        // 0.05, 0.35 apart.
        assertEquals("resume", hit(-0.35f, 0.05f));
        assertEquals("new game", hit(0f, 0.05f));
        assertEquals("quit", hit(0.35f, 0.05f));
        tutorialPause = true;
        // During a tutorial pause the row hides and resume moves to the lower right.
        assertNull(hit(-0.35f, 0.05f));
        assertNull(hit(0f, 0.05f));
        assertEquals("resume", hit(0.7f, -0.4375f));
        state = GameState.ENDING;
        tutorialPause = false;
        // While the game is ending, new game has no button at its start-screen spot.
        assertNull(hit(-0.175f, -0.45f));
    }
}

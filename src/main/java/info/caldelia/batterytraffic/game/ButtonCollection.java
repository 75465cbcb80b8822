/*
 * Builds the game's five buttons from the field geometry and the touch handlers supplied by the
 * caller, in the order pause, resume, new game, quit, report. Each button gets its placements per
 * phase and a visibility rule, which it evaluates against the shared GameStateSource whenever it
 * is drawn or hit-tested. The list is exposed only as a read-only view.
 */
package info.caldelia.batterytraffic.game;

import info.caldelia.batterytraffic.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ButtonCollection {

    private static final float REPORT_BUTTON_X = -1.0f;
    private static final float PAUSE_BUTTON_X = 0.9f;
    /**
     * RESUME_BUTTON_X, NEW_GAME_BUTTON_PAUSED_X and QUIT_BUTTON_PAUSED_X form a row spaced by
     * BUTTON_WIDTH + BUTTON_SPACING: -0.5 + 0.35 = -0.15, and -0.15 + 0.35 = 0.2.
     */
    private static final float RESUME_BUTTON_X = -0.5f;
    private static final float NEW_GAME_BUTTON_PAUSED_X = -0.15f;
    /**
     * The same spacing sets the non-paused row: -0.325 + 0.3 + 0.05 = 0.025, which is
     * QUIT_BUTTON_X.
     */
    private static final float NEW_GAME_BUTTON_X = -0.32500002f;
    private static final float QUIT_BUTTON_PAUSED_X = 0.2f;
    private static final float QUIT_BUTTON_X = 0.025f;
    private static final float BUTTON_WIDTH = 0.3f;
    private static final float PAUSE_BUTTON_WIDTH = 0.1f;
    private static final float BUTTON_Y_OFFSET_FROM_CENTER = -0.15f;
    private static final float BUTTON_SPACING = 0.05f;

    private final ArrayList<Button> buttons = new ArrayList<>();

    public ButtonCollection(Field field,
                            GameStateSource gss,
                            Button.TouchDownHandler pauseButtonTouchHandler,
                            Button.TouchDownHandler resumeButtonTouchHandler,
                            Button.TouchDownHandler newGameButtonTouchHandler,
                            Button.TouchDownHandler quitButtonTouchHandler,
                            Button.TouchDownHandler reportButtonTouchHandler) {

        // The pause button is placed just below the top margin. With Lanes, y = 0.825 - 0.05 - 0.1
        // = 0.675, so its top edge sits at 0.775.
        Position pauseButtonPosition = new Position(PAUSE_BUTTON_X, field.getScreenTopY() - field.getScreenTopMargin() - PAUSE_BUTTON_WIDTH);
        Button.VisibilityProvider pauseButtonVisibilityProvider = new Button.VisibilityProvider() {
            @Override
            public boolean isVisible(GameStateSource gss) {
                // It shows only during active play and disappears once animation stops, for
                // example on pause.
                return gss.getGameState() == GameState.ONGOING && gss.isAnimating();
            }
        };
        Button pauseButton = new Button(gss,
                pauseButtonPosition,
                pauseButtonPosition,
                pauseButtonPosition,
                PAUSE_BUTTON_WIDTH,
                PAUSE_BUTTON_WIDTH,
                pauseButtonVisibilityProvider,
                pauseButtonTouchHandler,
                R.drawable.pause_button);
        buttons.add(pauseButton);

        // This is the vertical midpoint of the screen. With Lanes, -0.725 + 1.55 × 0.5 = 0.05.
        float screenCenterY = field.getScreenBottomY() + (field.getScreenTopY() - field.getScreenBottomY()) * 0.5f;

        // During a tutorial pause, resume moves near the lower right of the field. With Lanes, x =
        // 1.0 × 0.7 - 0.15 = 0.55. Lane 0 has centre -0.5 and bottom edge -0.625, so y = -0.625 ×
        // 0.7 - 0.15 = -0.5875. BUTTON_WIDTH serves as the height because the buttons are square.
        Position resumeButtonTutorialPausePosition = new Position(
                field.getRightX() * 0.7f - BUTTON_WIDTH * 0.5f,
                (field.getLaneCenterY(0) - field.getLaneWidth() * 0.5f) * 0.7f - BUTTON_WIDTH * 0.5f);
        Position resumeButtonPosition = new Position(RESUME_BUTTON_X, screenCenterY + BUTTON_Y_OFFSET_FROM_CENTER);
        Button.VisibilityProvider resumeButtonVisibilityProvider = new Button.VisibilityProvider() {
            @Override
            public boolean isVisible(GameStateSource gss) {
                // This covers both a user pause and a tutorial pause. Which one applies only
                // changes the position chosen.
                return gss.getGameState() == GameState.ONGOING && !gss.isAnimating();
            }
        };
        Button resumeButton = new Button(gss,
                resumeButtonTutorialPausePosition,
                resumeButtonPosition,
                resumeButtonPosition,
                BUTTON_WIDTH,
                BUTTON_WIDTH,
                resumeButtonVisibilityProvider,
                resumeButtonTouchHandler,
                R.drawable.resume_button);
        buttons.add(resumeButton);

        // The button row sits directly under the logo area. With Lanes, y = -0.3 - 0.3 = -0.6.
        float y = field.getLogoAreaBottomY() - BUTTON_WIDTH;
        // The tutorial-pause slot reuses the paused position. The visibility rule below hides the
        // button during tutorial pauses.
        Position newGameButtonPositionPaused = new Position(NEW_GAME_BUTTON_PAUSED_X, screenCenterY + BUTTON_Y_OFFSET_FROM_CENTER);
        Position newGameButtonPositionNotPaused = new Position(NEW_GAME_BUTTON_X, y);
        Button.VisibilityProvider newGameButtonVisibilityProvider = new Button.VisibilityProvider() {
            @Override
            public boolean isVisible(GameStateSource gss) {
                // The button is visible before a game, after it, or during a user pause. It is
                // hidden while ENDING, while animating and during tutorial pauses.
                return gss.getGameState() == GameState.NOT_STARTED || gss.getGameState() == GameState.OVER ||
                        (gss.getGameState() == GameState.ONGOING && !gss.isAnimating() && !gss.isInTutorialPause());
            }
        };
        Button newGameButton = new Button(gss,
                newGameButtonPositionPaused,
                newGameButtonPositionPaused,
                newGameButtonPositionNotPaused,
                BUTTON_WIDTH,
                BUTTON_WIDTH,
                newGameButtonVisibilityProvider,
                newGameButtonTouchHandler,
                R.drawable.new_game_button);
        buttons.add(newGameButton);

        Position quitButtonPositionPaused = new Position(QUIT_BUTTON_PAUSED_X, screenCenterY + BUTTON_Y_OFFSET_FROM_CENTER);
        Position quitButtonPositionNotPaused = new Position(QUIT_BUTTON_X, y);
        // Quit shares the new-game visibility rule, so the two appear and disappear together.
        Button quitButton = new Button(gss,
                quitButtonPositionPaused,
                quitButtonPositionPaused,
                quitButtonPositionNotPaused,
                BUTTON_WIDTH,
                BUTTON_WIDTH,
                newGameButtonVisibilityProvider,
                quitButtonTouchHandler,
                R.drawable.quit_button);
        buttons.add(quitButton);

        // The report button sits in the top-left corner. With Lanes, x = -1.0 and y = 0.825 - 0.3
        // = 0.525. Its transparent image makes it an unseen touch area.
        Position reportButtonPosition = new Position(REPORT_BUTTON_X, field.getScreenTopY() - BUTTON_WIDTH);
        Button.VisibilityProvider reportButtonVisibilityProvider = new Button.VisibilityProvider() {
            @Override
            public boolean isVisible(GameStateSource gss) {
                // Visible whenever play is not animating, which includes NOT_STARTED, ENDING,
                // OVER, user pauses and tutorial pauses.
                return gss.getGameState() != GameState.ONGOING || !gss.isAnimating();
            }
        };
        Button reportButton = new Button(gss,
                reportButtonPosition,
                reportButtonPosition,
                reportButtonPosition,
                BUTTON_WIDTH,
                BUTTON_WIDTH,
                reportButtonVisibilityProvider,
                reportButtonTouchHandler,
                R.drawable.transparent);
        buttons.add(reportButton);

    }

    /**
     * Callers cannot add or remove buttons, but they can still change a button's texture name.
     */
    public Collection<Button> getButtons() {
        return Collections.unmodifiableCollection(buttons);
    }

}

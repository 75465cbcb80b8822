/*
 * Creates every renderer the game screen uses, places the game-over and high-score block from the
 * Field geometry once at construction, and each frame draws the subset that the current game state
 * and animation flag call for. Setters called between frames push score, health, high score, fade
 * alpha and clear color into the renderers or into the two mutable fields that draw reads. draw
 * clears the buffers and then paints layers back to front, so a later call covers an earlier one
 * and the buttons always end up on top.
 */
package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.R;
import info.caldelia.batterytraffic.game.ButtonCollection;
import info.caldelia.batterytraffic.game.Color;
import info.caldelia.batterytraffic.game.Field;
import info.caldelia.batterytraffic.game.GameState;
import info.caldelia.batterytraffic.game.GameStateSource;
import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.game.ParticleUpdater;

import java.util.Collection;
import java.util.List;

class RendererCollection {
    /**
     * Margin taken off each side of the lane area for the tutorial panes, so a pane covers the
     * middle 80% of its width and height.
     */
    private static final float TUTORIAL_PANE_MARGIN_RATIO = 0.1f;

    /**
     * Four digit widths: 4 × 0.0546875 = 0.21875.
     */
    private static final float HIGH_SCORE_WIDTH = 0.21875f;

    private static final float HIGH_SCORE_TOP_MARGIN = 0.05f;

    private static final float HIGH_SCORE_DIGIT_HEIGHT = 0.07f;
    private static final float HIGH_SCORE_DIGIT_WIDTH = 0.0546875f;

    private static final float HIGH_SCORE_SIGN_ASPECT_RATIO = 5.239583f;
    /**
     * The sign sizes derive from the digit height: descender = 0.07 × 0.254434 = 0.01781038, sign
     * height = 0.07 + 0.01781038 = 0.08781038, and sign width = 0.08781038 × 5.239583 ≈ 0.46009.
     */
    private static final float HIGH_SCORE_SIGN_DESCENDER_RATIO = 0.254434f;
    private static final float HIGH_SCORE_SIGN_DESCENDER_HEIGHT = 0.01781038f;
    private static final float HIGH_SCORE_SIGN_HEIGHT = 0.08781038f;
    private static final float HIGH_SCORE_SIGN_WIDTH = 0.46008977f;

    /**
     * Sign width plus a 0.05 gap plus the digits: 0.46008977 + 0.05 + 0.21875 ≈ 0.72883976, the
     * span that gets centred on x = 0.
     */
    private static final float HIGH_SCORE_LINE_WIDTH = 0.72883976f;

    /**
     * Gives a width of 0.08781038 × 7.614583 ≈ 0.6686 for the new-high-score sign.
     */
    private static final float NEW_HIGH_SCORE_SIGN_ASPECT_RATIO = 7.614583f;

    private static final float GAME_OVER_SIGN_WIDTH = 1;

    private static final float GAME_OVER_SIGN_HEIGHT = 0.136719f;

    private final ActivityInterface activity;
    private final GameStateSource gss;
    private final LanesRenderer lanesRenderer;
    private final LaneCapRenderer laneCapRenderer;
    private final ForegroundRenderer pauseFgRenderer;
    private final ForegroundRenderer endingFgRenderer;
    private final ParticleRenderer particleRenderer;
    private final ButtonRenderer buttonRenderer;
    private final ScoreRenderer scoreRenderer;
    private final ScoreRenderer highScoreRenderer;
    private final QuadRenderer gameOverSignRenderer;
    private final QuadRenderer highScoreSignRenderer;
    private final QuadRenderer newHighScoreSignRenderer;
    private final HealthRenderer healthRenderer;
    private final QuadRenderer logoRenderer;
    private final QuadRenderer tutorialPane1Renderer;
    private final QuadRenderer tutorialPane2Renderer;
    private final PointGainIndicatorRenderer pointGainRenderer;

    /**
     * Set by setEndingFgAlpha; draw uses it only while the state is ENDING.
     */
    private float endingFgAlpha = 0;
    /**
     * Chooses in draw between the new-high-score sign alone and the plain sign with digits.
     */
    private boolean newHighScore = false;

    RendererCollection(
            ActivityInterface activity,
            List<Particle> particles,
            ButtonCollection buttonCollection,
            Field field,
            GameStateSource gss
    ) {
        this.activity = activity;
        this.gss = gss;

        // The upper edge of the last lane (its centre plus half a lane width) bounds one side of
        // the space for the game-over block.
        final float highScoreAreaTop = field.getLaneCenterY(field.getLaneCount() - 1) + field.getLaneWidth() * 0.5f;
        final float highScoreAreaBottom = field.getLogoAreaBottomY() + HIGH_SCORE_TOP_MARGIN;
        // Room left after stacking the digits, a margin and the game-over sign; half of it goes
        // below the block so the block sits centred in the gap.
        final float highScoreSpareSpace = highScoreAreaTop - highScoreAreaBottom
                - (HIGH_SCORE_DIGIT_HEIGHT + HIGH_SCORE_TOP_MARGIN + GAME_OVER_SIGN_HEIGHT);
        final float baseLineY = highScoreAreaBottom + 0.5f * highScoreSpareSpace;
        // The game-over sign starts one digit height plus one margin above the digit baseline.
        final float gameOverSignLabelY = HIGH_SCORE_DIGIT_HEIGHT + baseLineY + HIGH_SCORE_TOP_MARGIN;

        // One program pair and one Quad are shared by every renderer built below.
        final BasicProgram basicProgram = new BasicProgram(activity);
        final TextureProgram textureProgram = new TextureProgram(activity);
        final Quad quad = new Quad();

        lanesRenderer = new LanesRenderer(activity, basicProgram, field, textureProgram, quad);
        laneCapRenderer = new LaneCapRenderer(basicProgram, quad, field);
        pauseFgRenderer = new ForegroundRenderer(basicProgram, quad, Scene.PAUSE_FOREGROUND_COLOR);
        particleRenderer = new ParticleRenderer(activity, textureProgram, quad, particles);
        buttonRenderer = new ButtonRenderer(activity, textureProgram, quad, buttonCollection.getButtons());
        scoreRenderer = createScoreRenderer(textureProgram, field);
        highScoreRenderer = createHighScoreRenderer(textureProgram, baseLineY);
        healthRenderer = new HealthRenderer(field, basicProgram);
        pointGainRenderer = new PointGainIndicatorRenderer(activity, textureProgram, quad, field);
        logoRenderer = createLogoRenderer(textureProgram, quad, field);
        tutorialPane1Renderer = createTutorialPaneRenderer(textureProgram, quad, field, R.drawable.tutorial_pane_1);
        tutorialPane2Renderer = createTutorialPaneRenderer(textureProgram, quad, field, R.drawable.tutorial_pane_2);

        // Painted in the background color, so raising its alpha fades the playfield out behind the
        // game-over signs.
        endingFgRenderer = new ForegroundRenderer(basicProgram, quad, Scene.GAME_BACKGROUND_COLOR);
        gameOverSignRenderer = createGameOverSignRenderer(textureProgram, quad, gameOverSignLabelY);
        highScoreSignRenderer = createHighScoreSignRenderer(textureProgram, quad, baseLineY);
        newHighScoreSignRenderer = createNewHighScoreSignRenderer(textureProgram, quad, baseLineY);
    }

    /**
     * Centres the score horizontally, x = -DIGIT_COUNT × digitWidth / 2, and hangs the 0.1-high
     * digits just under the top screen margin.
     */
    private ScoreRenderer createScoreRenderer(TextureProgram textureProgram, Field field) {
        final float digitHeight = 0.1f;
        final float digitWidth = ScoreRenderer.DIGIT_ASPECT_RATIO * digitHeight;

        return new ScoreRenderer(
                activity,
                textureProgram,
                -ScoreRenderer.DIGIT_COUNT * digitWidth * 0.5f,
                field.getScreenTopY() - field.getScreenTopMargin() - digitHeight,
                digitHeight
        );
    }

    /**
     * The x puts the digits right after the sign and gap: -0.72883976 / 2 + 0.46008977 + 0.05 ≈
     * 0.14566988, so they end at x ≈ 0.36442, the right end of the centred line.
     */
    private ScoreRenderer createHighScoreRenderer(TextureProgram textureProgram, float y) {
        return new ScoreRenderer(
                activity,
                textureProgram,
                0.14566988f,
                y,
                HIGH_SCORE_DIGIT_HEIGHT
        );
    }

    /**
     * Full width from x = -1 to 1, vertically centred in the logo area: y = bottom + (top - bottom
     * - height) / 2.
     */
    private QuadRenderer createLogoRenderer(TextureProgram textureProgram, Quad quad, Field field) {
        final float width = 2f;
        final float height = 0.568182f;
        final float x = -width * 0.5f;
        final float y = (field.getScreenTopY() - field.getLogoAreaBottomY() - height) * 0.5f + field.getLogoAreaBottomY();

        return new QuadRenderer(activity, textureProgram, quad, R.drawable.logo, x, y, width, height);
    }

    /**
     * For a field width W, x = left + 0.1W and width = 0.8W; the height is handled the same way
     * from the lower edge of lane 0 over laneCount lane widths.
     */
    private QuadRenderer createTutorialPaneRenderer(TextureProgram textureProgram, Quad quad, Field field, int bitmapId) {
        final float fullParticleFieldWidth = field.getRightX() - field.getLeftX();
        final float tutorialPaneMarginWidth = TUTORIAL_PANE_MARGIN_RATIO * fullParticleFieldWidth;
        final float x = field.getLeftX() + tutorialPaneMarginWidth;
        final float width = fullParticleFieldWidth - 2.f * tutorialPaneMarginWidth;
        final float fullParticleFieldHeight = field.getLaneCount() * field.getLaneWidth();
        final float tutorialPaneMarginHeight = TUTORIAL_PANE_MARGIN_RATIO * fullParticleFieldHeight;
        final float y = field.getLaneCenterY(0) - 0.5f * field.getLaneWidth() + tutorialPaneMarginHeight;
        final float height = fullParticleFieldHeight - 2.f * tutorialPaneMarginHeight;

        return new QuadRenderer(activity, textureProgram, quad, bitmapId, x, y, width, height);
    }

    private QuadRenderer createGameOverSignRenderer(TextureProgram textureProgram, Quad quad, float topY) {
        return new QuadRenderer(
                activity,
                textureProgram,
                quad,
                R.drawable.game_over,
                -GAME_OVER_SIGN_WIDTH * 0.5f,
                topY,
                GAME_OVER_SIGN_WIDTH,
                GAME_OVER_SIGN_HEIGHT
        );
    }

    /**
     * Left end of the centred high-score line; y is lowered by the descender so the letters
     * without descenders share the digits' baseline.
     */
    private QuadRenderer createHighScoreSignRenderer(TextureProgram textureProgram, Quad quad, float baseLineY) {
        return new QuadRenderer(
                activity,
                textureProgram,
                quad,
                R.drawable.high_score,
                -0.5f * HIGH_SCORE_LINE_WIDTH,
                baseLineY - HIGH_SCORE_SIGN_DESCENDER_HEIGHT,
                HIGH_SCORE_SIGN_WIDTH,
                HIGH_SCORE_SIGN_HEIGHT
        );
    }

    /**
     * Centred on its own, since no digits follow this sign.
     */
    private QuadRenderer createNewHighScoreSignRenderer(TextureProgram textureProgram, Quad quad, float baseLineY) {
        final float width = HIGH_SCORE_SIGN_HEIGHT * NEW_HIGH_SCORE_SIGN_ASPECT_RATIO;
        return new QuadRenderer(
                activity,
                textureProgram,
                quad,
                R.drawable.new_high_score,
                -0.5f * width,
                baseLineY - HIGH_SCORE_SIGN_DESCENDER_HEIGHT,
                width,
                HIGH_SCORE_SIGN_HEIGHT
        );
    }

    /**
     * Alpha is fixed at 1, and the lane caps take the same color so they blend into the cleared
     * background.
     */
    void setClearColor(Color clearColor) {
        GLES20.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1.f);
        laneCapRenderer.setColor(clearColor);
    }

    void setEndingFgAlpha(float alpha) {
        endingFgAlpha = alpha;
    }

    /**
     * The digits are updated even when a new high score hides them in draw.
     */
    void setHighScore(int score, boolean newHighScore) {
        highScoreRenderer.update(score);
        this.newHighScore = newHighScore;
    }

    void setScore(int score) {
        scoreRenderer.update(score);
    }

    void setHealth(int health, boolean collision) {
        healthRenderer.update(health, collision);
    }

    void enqueueFieldExits(Collection<ParticleUpdater.FieldExit> newFieldExits) {
        pointGainRenderer.enqueueFieldExits(newFieldExits);
    }

    /**
     * Calls further down paint over earlier ones, so changing their order changes what covers
     * what.
     */
    void draw(float[] viewProjectionMatrix, long dt) {
        // clear
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        final GameState gameState = gss.getGameState();

        // background stuff
        if (gss.isAnimating() || gameState == GameState.ONGOING) {
            lanesRenderer.draw(viewProjectionMatrix);

            // The last argument is true only when the game is ONGOING and animating, not while
            // paused.
            particleRenderer.draw(viewProjectionMatrix, dt, gameState == GameState.ONGOING && gss.isAnimating());
            laneCapRenderer.draw(viewProjectionMatrix);
            pointGainRenderer.draw(viewProjectionMatrix, dt);
        }

        // health
        if (gameState == GameState.ONGOING || gameState == GameState.ENDING) {
            healthRenderer.draw(viewProjectionMatrix, dt);
        }

        // game over screen
        if (gameState == GameState.ENDING) {
            endingFgRenderer.draw(viewProjectionMatrix, endingFgAlpha);
        }
        // OVER holds the background fully opaque; ENDING uses the alpha fed in through
        // setEndingFgAlpha.
        if (gameState == GameState.OVER) {
            endingFgRenderer.draw(viewProjectionMatrix, 1.f);
        }
        if (gameState == GameState.ENDING || gameState == GameState.OVER) {
            gameOverSignRenderer.draw(viewProjectionMatrix);
            // A new high score shows only its sign; otherwise the plain sign and the stored high
            // score digits are drawn together.
            if (newHighScore) {
                newHighScoreSignRenderer.draw(viewProjectionMatrix);
            } else {
                highScoreSignRenderer.draw(viewProjectionMatrix);
                highScoreRenderer.draw(viewProjectionMatrix);
            }
        }

        // score
        if (gameState == GameState.ONGOING || gameState == GameState.ENDING || gameState == GameState.OVER) {
            scoreRenderer.draw(viewProjectionMatrix);
        }

        // pause screen
        if (!gss.isAnimating() && gameState == GameState.ONGOING) {
            pauseFgRenderer.draw(viewProjectionMatrix, 0.5f);
        }

        // start screen
        if (gameState == GameState.NOT_STARTED) {
            logoRenderer.draw(viewProjectionMatrix);
        }

        // tutorial
        if (gss.isInTutorialPause1()) {
            tutorialPane1Renderer.draw(viewProjectionMatrix);
        } else if (gss.isInTutorialPause2()) {
            tutorialPane2Renderer.draw(viewProjectionMatrix);
        }

        // foreground. always on top
        buttonRenderer.draw(viewProjectionMatrix);
    }
}

/*
 * Represents a clickable on-screen button whose placement depends on the game phase. The three
 * positions given to the constructor each get a model matrix, computed once. The getters choose
 * between them in a fixed order: tutorial pause first, then the ONGOING state, then the third
 * position for every other case. Visibility and the touch action are delegated to callbacks
 * supplied by the caller. The texture name stays -1 until a caller sets it.
 */
package info.caldelia.batterytraffic.game;

import android.opengl.Matrix;

public class Button {

    public interface TouchDownHandler {
        void touchDown();
    }

    public interface VisibilityProvider {
        boolean isVisible(GameStateSource gss);
    }

    private final GameStateSource gss;

    private final Position tutorialPausePosition;
    private final Position ongoingPosition;
    private final Position otherPosition;

    private final float width;
    private final float height;

    private final int imageResId;

    private final VisibilityProvider visibilityProvider;

    private final TouchDownHandler touchDownHandler;

    /**
     * Starts at -1 and changes only through setTextureObjName.
     */
    private int textureObjName;

    private final float[] tutorialPauseModelMatrix;
    private final float[] ongoingModelMatrix;
    private final float[] otherModelMatrix;

    public Button(GameStateSource gss, Position tutorialPausePosition, Position ongoingPosition, Position otherPosition, float width, float height,
                  VisibilityProvider visibilityProvider, TouchDownHandler touchDownHandler, int textureResId) {
        this.tutorialPauseModelMatrix = new float[16];
        this.ongoingModelMatrix = new float[16];
        this.otherModelMatrix = new float[16];
        this.textureObjName = -1;

        this.gss = gss;

        this.tutorialPausePosition = tutorialPausePosition;
        this.ongoingPosition = ongoingPosition;
        this.otherPosition = otherPosition;

        this.width = width;
        this.height = height;

        this.imageResId = textureResId;

        this.visibilityProvider = visibilityProvider;
        this.touchDownHandler = touchDownHandler;

        calculateModelMatrix(tutorialPausePosition, tutorialPauseModelMatrix);
        calculateModelMatrix(ongoingPosition, ongoingModelMatrix);
        calculateModelMatrix(otherPosition, otherModelMatrix);
    }

    /**
     * A tutorial pause takes precedence over the ONGOING check. This order must match getPosition
     * so that the drawn quad and the hit area in isInside coincide.
     */
    public float[] getModelMatrix() {
        return gss.isInTutorialPause() ? tutorialPauseModelMatrix :
                gss.getGameState() == GameState.ONGOING ? ongoingModelMatrix
                : otherModelMatrix;
    }

    private Position getPosition() {
        return gss.isInTutorialPause() ? tutorialPausePosition :
                gss.getGameState() == GameState.ONGOING ? ongoingPosition
                : otherPosition;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getTextureObjName() {
        return textureObjName;
    }

    public void setTextureObjName(int textureObjName) {
        this.textureObjName = textureObjName;
    }

    public boolean isVisible() {
        return visibilityProvider.isVisible(gss);
    }

    /**
     * The matrix is identity × translate × scale, so a vertex is scaled first and then moved. The
     * unit-square corner (1, 1) maps to (x + width, y + height), and the corner (0, 0) maps to (x,
     * y). Width and height are read from the fields, so the constructor assigns them before
     * computing the matrices.
     */
    private void calculateModelMatrix(Position position, float[] modelMatrix) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, position.x, position.y, 0);
        Matrix.scaleM(modelMatrix, 0, width, height, 1);
    }

    /**
     * The bounds are strict, so a touch exactly on an edge misses. An invisible button never
     * reports a hit. For example, at x -0.5 with width 0.3, a touch at x -0.5 misses and a touch
     * at x -0.4 hits.
     */
    public boolean isInside(Position position) {
        Position buttonPosition = getPosition();
        return isVisible() &&
                position.x > buttonPosition.x &&
                position.x < buttonPosition.x + width &&
                position.y > buttonPosition.y &&
                position.y < buttonPosition.y + height;
    }

    /**
     * A null handler makes a touch a no-op.
     */
    public void touchDown() {
        if (touchDownHandler != null) touchDownHandler.touchDown();
    }

}

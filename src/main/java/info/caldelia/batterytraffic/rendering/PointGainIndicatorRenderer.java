/*
 * Keeps a short-lived list of field exits and draws one fading, textured square per exit, beside
 * the field edge it left through and level with its lane. The game passes new exits to
 * enqueueFieldExits, which keeps at most one entry per direction and lane across batches. Each
 * draw call then drops expired entries and draws the rest with an alpha that falls linearly to
 * zero. Textures are chosen by lane index, and the layout is checked once against the screen
 * bounds in the constructor.
 */
package info.caldelia.batterytraffic.rendering;

import static android.opengl.GLES20.*;
import static android.opengl.Matrix.*;

import android.opengl.Matrix;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.R;
import info.caldelia.batterytraffic.game.Field;
import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.game.ParticleUpdater;
import info.caldelia.batterytraffic.util.Logger;
import info.caldelia.batterytraffic.util.TextureLoader;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// Draws the number of points earned each time a particle leaves the field. Indicators are placed
// beside the end of the lane the particle left through and fade out over time.
class PointGainIndicatorRenderer {

    /**
     * An indicator is drawn for this many milliseconds after its exit time and then removed from
     * the queue by draw.
     */
    private static final long DURATION = 2000L; // in milliseconds
    /**
     * MARGIN is the horizontal gap between the field edge and the indicator, and WIDTH is the side
     * of the square indicator in world units.
     */
    private static final float MARGIN = 0.025f; // left/right
    private static final float WIDTH = 0.2f;

    private static final int TEX_UNIT = 0;
    /**
     * Indices into textureNames, one slot per indicator image; TEXTURE_COUNT sizes the array.
     */
    private static final int POINT_GAIN_1 = 0;
    private static final int POINT_GAIN_3 = 1;
    private static final int POINT_GAIN_5 = 2;
    private static final int TEXTURE_COUNT = 3;

    private final TextureProgram program;
    private final Quad quad;

    private final int positionAttribLocation;
    private final int texCoordAttribLocation;

    private final int[] textureNames;
    private final float[] modelMatrix = new float[16];
    private final float[] modelViewProjectionMatrix = new float[16];

    private final Field field;
    /**
     * Pending exits in enqueue order; they are read and pruned only by draw, and enqueueFieldExits
     * replaces entries with the same direction and lane.
     */
    private final List<ParticleUpdater.FieldExit> fieldExits;

    PointGainIndicatorRenderer(ActivityInterface activity, TextureProgram program, Quad quad, Field field) {
        // Both indicator columns must fit on screen within a 0.001 tolerance: with MARGIN + WIDTH
        // = 0.225 and a right field edge at 0.8, screenRightX must be at least 1.024, or
        // construction fails.
        if (field.getRightX() + MARGIN + WIDTH - field.getScreenRightX() > 0.001 ||
                field.getScreenLeftX() - (field.getLeftX() - MARGIN - WIDTH) > 0.001) {
            throw new AssertionError("PointGainIndicatorRenderer: Point gain indicator layout error");
        }

        this.program = program;
        this.quad = quad;

        positionAttribLocation = program.getPositionAttribLocation();
        texCoordAttribLocation = program.getTexCoordAttribLocation();

        textureNames = new int[TEXTURE_COUNT];
        glGenTextures(TEXTURE_COUNT, textureNames, 0);
        // A load failure is logged and not rethrown, so the renderer is still built with whatever
        // textures loaded before the failure.
        try {
            TextureLoader.LoadTexture(activity, R.drawable.point_gain_1, textureNames[POINT_GAIN_1]);
            TextureLoader.LoadTexture(activity, R.drawable.point_gain_3, textureNames[POINT_GAIN_3]);
            TextureLoader.LoadTexture(activity, R.drawable.point_gain_5, textureNames[POINT_GAIN_5]);
        } catch (RuntimeException ex) {
            Logger.log(activity.getContext(), "PointGainIndicatorRenderer: Cannot load indicator textures. ");
            Logger.logException(activity.getContext(), ex);
        }

        this.field = field;
        fieldExits = new LinkedList<>();
    }

    // Sets transform matrix that places quad to appropriate sides of field
    private void setPosition(ParticleUpdater.FieldExit fieldExit) {
        float x;
        if (fieldExit.exitDirection == Particle.ParticleDirection.TO_LEFT)
            x = field.getLeftX() - MARGIN - WIDTH;
        else
            x = field.getRightX() + MARGIN;
        // The square is WIDTH tall, so subtracting 0.1 (half of 0.2) makes it span laneCenter -
        // 0.1 to laneCenter + 0.1, centred on the lane.
        float y = field.getLaneCenterY(fieldExit.exitLaneIndex) - 0.1f;

        setIdentityM(modelMatrix, 0);
        translateM(modelMatrix, 0, x, y, 0.0f);
        scaleM(modelMatrix, 0, WIDTH, WIDTH, 1.0f);
    }

    // Chooses texture that corresponds to points gained on end of each lane
    private int getTextureName(ParticleUpdater.FieldExit fieldExit) {
        int textureName;
        // Lanes map symmetrically to textures: 0 and 4 use point_gain_1, 1 and 3 use point_gain_3,
        // and 2 uses point_gain_5; any other index throws.
        switch(fieldExit.exitLaneIndex) {
            case 0:
            case 4:
                textureName = textureNames[POINT_GAIN_1];
                break;
            case 1:
            case 3:
                textureName = textureNames[POINT_GAIN_3];
                break;
            case 2:
                textureName = textureNames[POINT_GAIN_5];
                break;
            default:
                throw new AssertionError("PointGainIndicatorRenderer: Unrecognized lane index");
        }
        return textureName;
    }

    /**
     * For each new exit, every queued exit with the same direction and lane is removed before the
     * whole batch is appended, so only the latest indicator per lane end survives earlier batches;
     * exits repeated within one batch are all appended.
     */
    void enqueueFieldExits(Collection<ParticleUpdater.FieldExit> newFieldExits) {
        // Erase possible duplicates of field exit
        for (ParticleUpdater.FieldExit newFieldExit: newFieldExits) {
            Iterator<ParticleUpdater.FieldExit> it = fieldExits.iterator();
            while (it.hasNext()) {
                ParticleUpdater.FieldExit existingFieldExit = it.next();
                if ((existingFieldExit.exitDirection == newFieldExit.exitDirection) &&
                        (existingFieldExit.exitLaneIndex == newFieldExit.exitLaneIndex))
                    it.remove();
            }
        }
        fieldExits.addAll(newFieldExits);
    }

    // Displays only last field exit per each lane and discard old ones
    void draw(float[] viewProj, long time) {
        glEnableVertexAttribArray(positionAttribLocation);
        quad.setPositionAttrib(positionAttribLocation);
        glEnableVertexAttribArray(texCoordAttribLocation);
        quad.setTexCoordAttrib(texCoordAttribLocation);
        program.use();
        glActiveTexture(GL_TEXTURE0);
        program.setTextureUniform(TEX_UNIT);

        Iterator<ParticleUpdater.FieldExit> it = fieldExits.iterator();
        while (it.hasNext()) {
            ParticleUpdater.FieldExit fieldExit = it.next();
            long timeSinceExit = time - fieldExit.exitTime;
            // A negative age, meaning an exit time later than the frame time, is removed just like
            // an expired one, so the iterator removal keeps the queue bounded.
            if (timeSinceExit < 0 || timeSinceExit > DURATION) {
                it.remove();
                continue;
            }

            setPosition(fieldExit);
            glBindTexture(GL_TEXTURE_2D, getTextureName(fieldExit));
            Matrix.multiplyMM(modelViewProjectionMatrix, 0, viewProj, 0, modelMatrix, 0);
            program.setMvpUniform(modelViewProjectionMatrix);
            // Alpha fades linearly from 1 to 0: at 500 ms after the exit it is (2000 - 500) / 2000
            // = 0.75.
            program.setAlphaFactorUniform((float)(DURATION - timeSinceExit) / DURATION);

            quad.draw();
        }

        glDisableVertexAttribArray(positionAttribLocation);
        glDisableVertexAttribArray(texCoordAttribLocation);
    }
}

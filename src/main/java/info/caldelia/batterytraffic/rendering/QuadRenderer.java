/*
 * Loads one drawable into a texture and draws it on the shared unit quad at a rectangle fixed at
 * construction time. The model matrix is built once in the constructor. Each draw call binds the
 * quad's attributes, sets the shader uniforms, combines the caller's view-projection with the
 * stored model matrix and issues the draw call, then disables the attributes again.
 */
package info.caldelia.batterytraffic.rendering;

import static android.opengl.GLES20.*;
import static android.opengl.Matrix.*;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.util.Logger;
import info.caldelia.batterytraffic.util.TextureLoader;

// Draws a textured rectangle at a fixed position
class QuadRenderer {

    private static final int TEX_UNIT = 0;

    private final TextureProgram program;
    private final Quad quad;

    private final int positionAttribLocation;
    private final int texCoordAttribLocation;

    private final int textureName;

    private final float[] modelMatrix = new float[16];
    private final float[] modelViewProjectionMatrix = new float[16];

    QuadRenderer(ActivityInterface activity, TextureProgram program, Quad quad, int drawable, float x, float y, float w, float h) {
        this.program = program;
        this.quad = quad;

        positionAttribLocation = program.getPositionAttribLocation();
        texCoordAttribLocation = program.getTexCoordAttribLocation();

        int[] textureNameArray = new int[1];
        glGenTextures(1, textureNameArray, 0);
        textureName = textureNameArray[0];
        // If loading fails, the error is logged and the renderer is still constructed with the
        // generated texture name.
        try {
            TextureLoader.LoadTexture(activity, drawable, textureName);
        } catch (RuntimeException ex) {
            Logger.log(activity.getContext(), "QuadRenderer: Cannot load logo texture.");
            Logger.logException(activity.getContext(), ex);
        }

        // Place the quad in the correct position
        setIdentityM(modelMatrix, 0);
        // Translating before scaling maps the unit quad onto x..x+w and y..y+h; for x = 0.1 and w
        // = 0.5 it spans 0.1 to 0.6 horizontally.
        translateM(modelMatrix, 0, x, y, 0.0f);
        scaleM(modelMatrix, 0, w, h, 1);
    }

    void draw(float[] viewProj) {
        glEnableVertexAttribArray(positionAttribLocation);
        quad.setPositionAttrib(positionAttribLocation);
        glEnableVertexAttribArray(texCoordAttribLocation);
        quad.setTexCoordAttrib(texCoordAttribLocation);

        program.use();
        glActiveTexture(GL_TEXTURE0);
        program.setTextureUniform(TEX_UNIT);
        program.setAlphaFactorUniform(1.0f); // no transparency
        // Set transformation matrix
        multiplyMM(modelViewProjectionMatrix, 0, viewProj, 0, modelMatrix, 0);
        program.setMvpUniform(modelViewProjectionMatrix);
        // Actual drawing
        glBindTexture(GL_TEXTURE_2D, textureName);
        quad.draw();

        glDisableVertexAttribArray(positionAttribLocation);
        glDisableVertexAttribArray(texCoordAttribLocation);
    }
}

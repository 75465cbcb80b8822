/*
 * Draws a four-digit score as a row of textured quads cut from a strip of digit images. The vertex
 * positions are built once from the digit size, with digit index 0 (the ones) at the right end;
 * update rewrites only the texture coordinates when the score changes, so each quad samples the
 * strip slot for its decimal digit. draw binds both buffers to TextureProgram's attributes,
 * combines the caller's view-projection with a fixed translation, and draws one triangle strip.
 * The constructor generates and loads a texture, so it must run on the GL thread with a current
 * context.
 */
package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;
import android.opengl.Matrix;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.R;
import info.caldelia.batterytraffic.util.Logger;
import info.caldelia.batterytraffic.util.TextureLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class ScoreRenderer {
    static final int DIGIT_COUNT = 4;
    /**
     * Width over height; a digit 0.32 high is 0.25 wide.
     */
    static final float DIGIT_ASPECT_RATIO = 25f/32;

    private static final int TEX_UNIT = 0;
    /**
     * Fraction of texture width per digit: digit n spans u from n times this to (n + 1) times
     * this, so 7 maps to about 0.684..0.781.
     */
    private static final float DIGIT_WIDTH_IN_TEXCOORDS = 0.097656f;
    /**
     * Four vertices per digit times four digits; each buffer holds 16 x 2 floats x 4 bytes = 128
     * bytes.
     */
    private static final int VERTEX_COUNT = 16;

    private final ActivityInterface activity;
    private final float []modelMatrix = new float[16];
    private final float []modelViewProjectionMatrix = new float[16];

    private final int textureName;
    private final int positionAttribLocation;
    private final int texCoordAttribLocation;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final TextureProgram program;

    private final float digitWidth;
    private final float digitHeight;

    private int lastScore = -1;

    public ScoreRenderer(final ActivityInterface activity,
                         final TextureProgram program,
                         float positionX, float positionY, float height)
    {
        this.activity = activity;
        digitHeight = height;
        digitWidth = digitHeight * DIGIT_ASPECT_RATIO;
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COUNT * 2 * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        fillVertexBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(VERTEX_COUNT * 2 * 4).
                    order(ByteOrder.nativeOrder()).asFloatBuffer();
        fillTexCoordBuffer(0);

        this.program = program;
        positionAttribLocation = program.getPositionAttribLocation();
        texCoordAttribLocation = program.getTexCoordAttribLocation();

        int []textureNameArr = new int[1];
        GLES20.glGenTextures(1, textureNameArr, 0);
        textureName = textureNameArr[0];
        createDigitsTexture();

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, positionX, positionY, 0);
    }

    private void fillVertexBuffer() {
        float minX, minY, maxX, maxY, vsRightEdgeX;
        minY = 0;
        maxY = digitHeight;
        vsRightEdgeX = digitWidth * DIGIT_COUNT;
        for (int digitIdx = 0; digitIdx < DIGIT_COUNT; ++digitIdx) {
            // With width 1, index 0 spans x 3..4 and index 3 spans 0..1. Each quad's last two
            // vertices sit on the next quad's first edge, so the joining strip triangles have zero
            // area and one strip draws all digits.
            maxX = vsRightEdgeX - digitIdx * digitWidth;
            minX = vsRightEdgeX - (digitIdx + 1) * digitWidth;
            vertexBuffer.put(maxX).put(minY);
            vertexBuffer.put(maxX).put(maxY);
            vertexBuffer.put(minX).put(minY);
            vertexBuffer.put(minX).put(maxY);
        }
        // Rewound so glVertexAttribPointer reads from the first vertex.
        vertexBuffer.position(0);
    }

    private void fillTexCoordBuffer(int score) {
        texCoordBuffer.position(0);
        for (int digitIdx = 0; digitIdx < DIGIT_COUNT; ++digitIdx) {
            // Example: score 1234, index 1: 1234 / 10 = 123, 1234 / 100 * 10 = 120, digit 3.
            // Scores above 9999 show only their last four digits, and short scores fill the
            // leading positions with digit value 0.
            int quot = (int)Math.pow(10, digitIdx);
            int numberAtDigitIdx =
                    score / quot - score / (quot * 10) * 10;
            float minU, minV, maxU, maxV;
            minU = DIGIT_WIDTH_IN_TEXCOORDS * numberAtDigitIdx;
            maxU = DIGIT_WIDTH_IN_TEXCOORDS * (numberAtDigitIdx + 1);
            maxV = 1f;
            minV = 0f;
            // Same vertex order as fillVertexBuffer: right edge takes maxU, and each bottom vertex
            // pairs with v = 1.
            texCoordBuffer.put(maxU).put(maxV);
            texCoordBuffer.put(maxU).put(minV);
            texCoordBuffer.put(minU).put(maxV);
            texCoordBuffer.put(minU).put(minV);
        }
        texCoordBuffer.position(0);
    }
    private void createDigitsTexture() {
        int resId = R.drawable.digits;

        try {
            // A load failure is logged instead of thrown, so the renderer still exists without a
            // digit image.
            TextureLoader.LoadTexture(activity, resId, textureName);
        } catch (RuntimeException e) {
            Logger.log(activity.getContext(),
                    "ScoreRenderer: Cannot load digits texture. ");
            Logger.logException(activity.getContext(), e);
        }
    }

    void update(int score) {
        // A negative score would give negative digit values and texture slots left of the strip,
        // such as -5 at the ones place.
        if (score < 0) {
            throw new AssertionError("ScoreRenderer: Score cannot be negative.");
        }
        // lastScore starts at -1, so the first call always rebuilds the coordinates.
        if (score != lastScore) {
            fillTexCoordBuffer(score);
            lastScore = score;
        }
    }

    void draw(float[] viewProjMatrix) {
        // Both attributes read straight from the direct buffers built in the constructor.
        GLES20.glEnableVertexAttribArray(positionAttribLocation);
        GLES20.glVertexAttribPointer(
                positionAttribLocation, 2, GLES20.GL_FLOAT, false, 0,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttribLocation);
        GLES20.glVertexAttribPointer(
                texCoordAttribLocation, 2, GLES20.GL_FLOAT, false, 0,
                texCoordBuffer);

        program.use();

        // The sampler is pointed at unit 0 where the digits texture gets bound, and alpha is left
        // unscaled.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + TEX_UNIT);
        program.setTextureUniform(TEX_UNIT);
        program.setAlphaFactorUniform(1f);

        // Combine the model view projection matrices together.
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, viewProjMatrix, 0,
                modelMatrix, 0);

        // Apply the projection and view transformation
        program.setMvpUniform(modelViewProjectionMatrix);

        // Bind digits texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);

        // Draw digit quads.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);

        // Disabled again so later draws with other programs do not read these buffers.
        GLES20.glDisableVertexAttribArray(positionAttribLocation);
        GLES20.glDisableVertexAttribArray(texCoordAttribLocation);
    }
}

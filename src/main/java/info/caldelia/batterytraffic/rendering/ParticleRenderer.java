package info.caldelia.batterytraffic.rendering;

import static android.opengl.GLES20.*;
import static android.opengl.Matrix.*;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.R;
import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.util.Logger;
import info.caldelia.batterytraffic.util.TextureLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

// Renders live particles from a sprite sheet. Particles that are close to a collision are
// highlighted, optionally with a blinking animation. Ghost particles are drawn semi-transparent.
class ParticleRenderer {

    /**
     * The highlight toggles every 100 ms, so one on/off cycle lasts 200 ms.
     */
    private static final long BLINK_PERIOD = 100L; // in milliseconds

    /**
     * The sheet is split into quarter-width columns: normal, blinking highlight and dragging use
     * the first three, and the last quarter is not read here.
     */
    private static final float LEFT_TEXCOORD_NORMAL = 0.0f;
    private static final float RIGHT_TEXCOORD_NORMAL = 0.25f;
    private static final float LEFT_TEXCOORD_BLINKING = 0.25f;
    private static final float RIGHT_TEXCOORD_BLINKING = 0.5f;
    private static final float LEFT_TEXCOORD_DRAGGING = 0.5f;
    private static final float RIGHT_TEXCOORD_DRAGGING = 0.75f;
    /**
     * The top half of the sheet holds particles moving left and the bottom half those moving
     * right.
     */
    private static final float TOP_TEXCOORD_TO_LEFT = 0.0f;
    private static final float TOP_TEXCOORD_TO_RIGHT = 0.5f;
    private static final float BOTTOM_TEXCOORD_TO_LEFT = 0.5f;
    private static final float BOTTOM_TEXCOORD_TO_RIGHT = 1.0f;

    private static final int TEX_UNIT = 0;

    private final TextureProgram program;
    private final Quad quad;

    private final int positionAttribLocation;
    private final int texCoordAttribLocation;

    private final int textureName;
    private final float[] modelMatrix = new float[16];
    private final float[] modelViewProjectionMatrix = new float[16];
    /**
     * Four (u, v) pairs of 4-byte floats. It is direct and in native order so GL can read it as a
     * client-side attribute array, and it is refilled for every particle.
     */
    private final FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    private final List<Particle> particles;

    public ParticleRenderer(ActivityInterface activity, TextureProgram program, Quad quad, List<Particle> particles) {
        this.program = program;
        this.quad = quad;

        positionAttribLocation = program.getPositionAttribLocation();
        texCoordAttribLocation = program.getTexCoordAttribLocation();

        this.particles = particles;

        // Load particle texture
        int[] textureNameArray = new int[1];
        glGenTextures(1, textureNameArray, 0);
        textureName = textureNameArray[0];
        // A load failure is only logged. Construction still succeeds, and draw then binds a
        // texture name that was never filled.
        try {
            TextureLoader.LoadTexture(activity, R.drawable.particles, textureName);
        } catch (RuntimeException ex) {
            Logger.log(activity.getContext(), "ParticleRenderer: Cannot load particle texture.");
            Logger.logException(activity.getContext(), ex);
        }
    }

    // Rendering is done in two passes. During the first pass only regular particles are drawn. The
    // ghost particles are drawn on the second pass. This is to ensure correct z ordering between
    // ghosts and regular particles.
    void draw(float[] viewProj, long time, boolean enableBlinkingAnimation) {
        glEnableVertexAttribArray(positionAttribLocation);
        quad.setPositionAttrib(positionAttribLocation);
        glEnableVertexAttribArray(texCoordAttribLocation);
        // The pointer refers to texCoordBuffer itself. GL reads its contents at quad.draw time, so
        // refilling it per particle changes the sprite cell without setting the pointer again. Its
        // position must be 0 here.
        glVertexAttribPointer(texCoordAttribLocation, 2, GL_FLOAT, false, 0, texCoordBuffer);

        program.use();
        glActiveTexture(GL_TEXTURE0);
        program.setTextureUniform(TEX_UNIT);
        glBindTexture(GL_TEXTURE_2D, textureName);

        // First pass
        for (Particle particle: particles) {
            if (particle.getState() == Particle.ParticleState.LIVE && !particle.isGhost())
                drawParticle(viewProj, particle, 1.0f, time, enableBlinkingAnimation);
        }
        // Second pass
        for (Particle particle: particles) {
            // Ghosts are drawn at half alpha. Drawing them last lets them blend over the regular
            // particles already drawn.
            if (particle.getState() == Particle.ParticleState.LIVE && particle.isGhost())
                drawParticle(viewProj, particle, 0.5f, time, enableBlinkingAnimation);
        }

        glDisableVertexAttribArray(positionAttribLocation);
        glDisableVertexAttribArray(texCoordAttribLocation);
    }

    /**
     * Tex coords must be written before quad.draw, because the buffer is read during the draw
     * call.
     */
    private void drawParticle(float[] viewProj, Particle particle, float alpha, long time, boolean enableBlinkingAnimation) {
        // Calculate and set local transform matrix
        calculateModelMatrix(particle.getX(), particle.getY());
        // Set transform matrix
        multiplyMM(modelViewProjectionMatrix, 0, viewProj, 0, modelMatrix, 0);
        program.setMvpUniform(modelViewProjectionMatrix);
        program.setAlphaFactorUniform(alpha);
        // Set texture coordinates to draw particles in correct color
        setTexCoords(particle, time, enableBlinkingAnimation);

        quad.draw();
    }

    /**
     * Picks the sprite cell from direction, collision proximity and dragging, then writes it into
     * texCoordBuffer.
     */
    private void setTexCoords(Particle particle, long time, boolean enableBlinkingAnimation) {
        texCoordBuffer.position(0);
        float left;
        float right;
        float top;
        float bottom;

        // The sprite sheet has one row for particles moving to the left and one row for
        // particles moving to the right.
        if (particle.getDirection() == Particle.ParticleDirection.TO_LEFT) {
            top = TOP_TEXCOORD_TO_LEFT;
            bottom = BOTTOM_TEXCOORD_TO_LEFT;
        } else {
            top = TOP_TEXCOORD_TO_RIGHT;
            bottom = BOTTOM_TEXCOORD_TO_RIGHT;
        }

        // Without blinking, a particle near a collision is always highlighted. With blinking it is
        // highlighted only in even 100 ms slots: time 250 gives slot 2 (on), and time 350 gives
        // slot 3 (off).
        boolean isAnimationOn = particle.isCollisionNear() && (!enableBlinkingAnimation || // Without animation, always highlight
                (enableBlinkingAnimation && ((time / BLINK_PERIOD) % 2L) == 0));

        // The collision highlight takes precedence over the dragging look.
        if (isAnimationOn) {
            left = LEFT_TEXCOORD_BLINKING;
            right = RIGHT_TEXCOORD_BLINKING;
        } else if (particle.isBeingDragged()) {
            left = LEFT_TEXCOORD_DRAGGING;
            right = RIGHT_TEXCOORD_DRAGGING;
        } else {
            left = LEFT_TEXCOORD_NORMAL;
            right = RIGHT_TEXCOORD_NORMAL;
        }

        // Vertex order must match Quad's positions (0,0), (1,0), (0,1), (1,1). Position (0,0)
        // takes the bottom coordinate, as in Quad's own texture coordinates.
        texCoordBuffer.put(left).put(bottom);
        texCoordBuffer.put(right).put(bottom);
        texCoordBuffer.put(left).put(top);
        texCoordBuffer.put(right).put(top);

        // Rewinds so GL reads from the first pair.
        texCoordBuffer.position(0);
    }

    /**
     * Builds a square as wide as a particle, 2 * RADIUS, centred on (x, y). For x = 1.0 the quad
     * spans 0.9 to 1.1.
     */
    private void calculateModelMatrix(float x, float y) {
        // Place the quad in the correct position
        setIdentityM(modelMatrix, 0);
        translateM(modelMatrix, 0, x - Particle.RADIUS, y - Particle.RADIUS, 0.0f);
        float diameter = 2 * Particle.RADIUS;
        scaleM(modelMatrix, 0, diameter, diameter, diameter);
    }
}

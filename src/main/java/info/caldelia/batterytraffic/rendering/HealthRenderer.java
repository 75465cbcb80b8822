/*
 * Draws a battery-shaped health bar: a frame with a terminal bump on its right side plus four step
 * rectangles inside. All geometry is built once in model space, with the frame's bottom-left
 * corner at the origin, and a model matrix moves it to the left edge just below the screen's top
 * margin. update turns a health value into how many indices to draw; frame triangles come first
 * and steps follow left to right, so drawing a prefix shows the frame plus the first N steps. draw
 * also turns a pending collision flag into a start time and fades the color from red back to
 * yellow over BLINK_DURATION.
 */
package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;
import android.opengl.Matrix;

import info.caldelia.batterytraffic.game.Color;
import info.caldelia.batterytraffic.game.Field;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * This class renders remaining health on the screen.
 * 
 */
class HealthRenderer {
  private static final float FRAME_WIDTH = 0.2f;
  private static final float FRAME_HEIGHT = 0.1f;
  private static final float FRAME_THICKNESS = 0.01f;
  private static final float FRAME_BUMP_HEIGHT = FRAME_HEIGHT / 3;
  /**
   * 12 frame vertices plus 4 steps times 4 corners gives 28.
   */
  private static final int VERTEX_COUNT = 28;
  private static final int FRAME_VERTEX_COUNT = 12;
  private static final int STEP_COUNT = 4;
  /**
   * 12 frame triangles give 36 indices, and 4 steps times 2 triangles times 3 add 24, for 60.
   */
  private static final int INDEX_COUNT = 60;
  private static final int FRAME_INDEX_COUNT = 36;
  private static final Color COLOR = new Color(1.0f, 0.969f, 0.0f);
  private static final Color BLINK_COLOR = new Color(0.992f, 0.000f, 0.024f);
  private static final long BLINK_DURATION = 600;

  private final float[] modelMatrix = new float[16];
  private final float[] modelViewProjectionMatrix = new float[16];
  private final BasicProgram program;
  private final FloatBuffer vertexBuffer;
  private final ShortBuffer indexBuffer;
  private final int positionAttribLocation;
  private int renderingIndexCount = INDEX_COUNT;
  private boolean newCollision = false;
  /**
   * Starting one full blink duration in the past means that at time 0 the elapsed time already
   * equals BLINK_DURATION, so no blink is shown.
   */
  private long lastCollisionTime = -BLINK_DURATION;

  /**
   * Creates {@link HealthRenderer}.
   * 
   * @param field
   *          field layout model used to layout health bar on the screen.
   * @param program
   *          OpenGL shader program.
   */
  public HealthRenderer(Field field, BasicProgram program) {
    // 28 vertices times 2 floats times 4 bytes is 224 bytes, in native order as GL reads it.
    vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COUNT * 2 * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();
    fillVertexBuffer();
    ((Buffer) vertexBuffer).position(0);
    indexBuffer = ByteBuffer.allocateDirect(INDEX_COUNT * 2)
        .order(ByteOrder.nativeOrder()).asShortBuffer();
    fillIndexBuffer();
    ((Buffer) indexBuffer).position(0);

    this.program = program;
    positionAttribLocation = program.getPositionAttribLocation();

    // Position health bar on the top left of the screen.
    float x = -1;
    // Subtracting FRAME_HEIGHT puts the frame's top edge right at the top margin.
    float y = field.getScreenTopY() - field.getScreenTopMargin() - FRAME_HEIGHT;
    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.translateM(modelMatrix, 0, x, y, 0f);
  }

  /**
   * Fills vertex buffer.
   */
  private void fillVertexBuffer() {
    // Vertices 0 to 3 are the outer and inner left corners, 4 and 5 the inner right corners, 6 to
    // 9 the outer right edge, and 10 and 11 the bump's outer corners.
    vertexBuffer.put(0f).put(0f);
    vertexBuffer.put(0f).put(0f + FRAME_HEIGHT);
    vertexBuffer.put(0f + FRAME_THICKNESS).put(0f + FRAME_THICKNESS);
    vertexBuffer.put(0f + FRAME_THICKNESS).put(0f + FRAME_HEIGHT - FRAME_THICKNESS);
    vertexBuffer.put(0f + FRAME_WIDTH - FRAME_THICKNESS).put(0f + FRAME_THICKNESS);
    vertexBuffer.put(0f + FRAME_WIDTH - FRAME_THICKNESS).put(0f + FRAME_HEIGHT - FRAME_THICKNESS);
    vertexBuffer.put(0f + FRAME_WIDTH).put(0f);
    // 0.03333333 is FRAME_BUMP_HEIGHT, the bump's lower y, paired with 2 * FRAME_HEIGHT / 3 as its
    // upper y.
    vertexBuffer.put(0f + FRAME_WIDTH).put(0.03333333f);
    vertexBuffer.put(0f + FRAME_WIDTH).put(0f + 2 * FRAME_HEIGHT / 3);
    vertexBuffer.put(0f + FRAME_WIDTH).put(0f + FRAME_HEIGHT);
    vertexBuffer.put(0f + FRAME_WIDTH + FRAME_THICKNESS).put(0.03333333f);
    vertexBuffer.put(0f + FRAME_WIDTH + FRAME_THICKNESS).put(0f + 2 * FRAME_HEIGHT / 3);

    // Step i spans x from 0.02 + i * 0.0425 to that plus 0.0325, so step 3 ends at 0.18, inside
    // the inner frame edge at 0.19; y 0.02 to 0.08 sits inside the inner 0.01 to 0.09.
    float stepRectangleInterval = 0.042499997f;
    float stepRectangleWidth = 0.0325f;
    float minX = 0.02f;

    // Create step rectangle vertices.
    for (int i = 0; i < STEP_COUNT; i++) {
      float x1 = minX + i * stepRectangleInterval;
      float x2 = x1 + stepRectangleWidth;
      vertexBuffer.put(x1).put(0.02f);
      vertexBuffer.put(x1).put(0.08f);
      vertexBuffer.put(x2).put(0.02f);
      vertexBuffer.put(x2).put(0.08f);
    }
  }

  /**
   * Fill index buffer.
   */
  private void fillIndexBuffer() {
    // Frame triangles.
    indexBuffer.put((short) 0).put((short) 2).put((short) 3);
    indexBuffer.put((short) 0).put((short) 3).put((short) 1);
    indexBuffer.put((short) 0).put((short) 6).put((short) 2);
    indexBuffer.put((short) 6).put((short) 4).put((short) 2);
    indexBuffer.put((short) 1).put((short) 3).put((short) 9);
    indexBuffer.put((short) 3).put((short) 5).put((short) 9);
    indexBuffer.put((short) 4).put((short) 6).put((short) 7);
    indexBuffer.put((short) 4).put((short) 7).put((short) 8);
    indexBuffer.put((short) 4).put((short) 8).put((short) 5);
    indexBuffer.put((short) 5).put((short) 8).put((short) 9);
    indexBuffer.put((short) 7).put((short) 10).put((short) 8);
    indexBuffer.put((short) 8).put((short) 10).put((short) 11);

    // Step rectangle triangles.
    for (short i = 0; i < STEP_COUNT; i++) {
      // Step i's vertices start at index 12 + 4i, in the order (x1,low), (x1,high), (x2,low),
      // (x2,high) written by fillVertexBuffer.
      short i0 = (short) (i * 4 + FRAME_VERTEX_COUNT);
      short i1 = (short) (i * 4 + FRAME_VERTEX_COUNT + 1);
      short i2 = (short) (i * 4 + FRAME_VERTEX_COUNT + 2);
      short i3 = (short) (i * 4 + FRAME_VERTEX_COUNT + 3);
      indexBuffer.put(i0).put(i2).put(i1);
      indexBuffer.put(i2).put(i3).put(i1);
    }
  }

  /**
   * Update remaining health value.
   * 
   * @param newHealth
   *          remaining health value.
   * @param collision
   *          collision of the car with opponent or obstacle.
   */
  void update(int newHealth, boolean collision) {
    // Map new health value to health rectangles.
    if (newHealth > 100) {
      throw new IllegalArgumentException("HealthRenderer: Invalid health level.");
    }
    // Rounds up to whole steps for 0 to 100: 0 gives 0, 1 to 25 give 1, 26 give 2, 100 gives 4.
    int healthRectangleCount = (newHealth + 24) / 25;
    // For example, health 60 gives 3 steps and 36 + 18 = 54 indices.
    renderingIndexCount = FRAME_INDEX_COUNT + 6 * healthRectangleCount;
    // Only a flag is stored, because update gets no time value; draw records the start time.
    newCollision = collision;
  }

  /**
   * Render health bar on the screen.
   * 
   * @param viewProj
   *          view*projection matrix.
   * @param time
   *          elapsed time from game start.
   */
  void draw(float[] viewProj, long time) {
    // Start blinking on collision.
    if (newCollision) {
      lastCollisionTime = time;
      newCollision = false;
    }

    GLES20.glEnableVertexAttribArray(positionAttribLocation);
    GLES20.glVertexAttribPointer(positionAttribLocation, 2, GLES20.GL_FLOAT,
        false, 0, vertexBuffer);

    program.use();

    long timeSinceLastCollision = time - lastCollisionTime;
    // If time went backwards, the start time is reset so no blink is shown.
    if (timeSinceLastCollision < 0) {
      // Time went backwards; stop blinking.
      timeSinceLastCollision = BLINK_DURATION;
      lastCollisionTime = -BLINK_DURATION;
    }
    // The ratio runs from 0 (pure blink color) to 1 (normal color); at 300 of 600 the two are
    // mixed evenly.
    if (timeSinceLastCollision < BLINK_DURATION) {
      // Interpolate blinking color.
      program.setColorUniform(interpolateColors(BLINK_COLOR, COLOR,
          timeSinceLastCollision / (float) BLINK_DURATION), 1);
    } else {
      program.setColorUniform(COLOR, 1);
    }

    // Calculate model*view*projection.
    Matrix.multiplyMM(modelViewProjectionMatrix, 0, viewProj, 0, modelMatrix, 0);
    program.setMvpUniform(modelViewProjectionMatrix);

    // Drawing just the first renderingIndexCount indices shows the frame plus the filled steps.
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, renderingIndexCount,
        GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    GLES20.glDisableVertexAttribArray(positionAttribLocation);
  }

  private Color interpolateColors(Color c1, Color c2, float r) {
    // Clamping keeps each blended channel between the two input colors.
    r = Math.max(0, Math.min(r, 1));
    return new Color(c1.r * (1 - r) + c2.r * r, 
                     c1.g * (1 - r) + c2.g * r, 
                     c1.b * (1 - r) + c2.b * r);              
  }
}

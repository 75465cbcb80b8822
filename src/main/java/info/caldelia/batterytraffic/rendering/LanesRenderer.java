package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.R;
import info.caldelia.batterytraffic.game.Color;
import info.caldelia.batterytraffic.game.Field;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This class renders road lanes on the screen.
 * 
 */
class LanesRenderer {
  private static final float arrowEdgeMarginRatio = 0.3f;
  private static final Color LANE_SEPARATOR_COLOR = new Color(0.337f, 0.482f,
      0.749f);

  private final int laneSeparatorCount;
  private final FloatBuffer vertexBuffer;
  private final int indexCount;
  private final ShortBuffer indexBuffer;
  private final BasicProgram program;
  private final int positionAttribLocation;
  private final List<QuadRenderer> arrowRenderers;

  /**
   * Creates a {@link LanesRenderer} to render road lanes on the screen.
   * 
   * @param activity
   *          activity interface.
   * @param program
   *          OpenGL shader program.
   * @param lanes
   *          field layout model used to position and size road lanes.
   * @param textureProgram
   *          OpenGL shader program used to render lane arrow signs.
   * @param quad
   *          OpenGL rectangle mesh.
   */
  public LanesRenderer(ActivityInterface activity, BasicProgram program,
      Field lanes, TextureProgram textureProgram, Quad quad) {
    // One separator on every lane boundary, outer edges included: 3 lanes -> 4 separators.
    laneSeparatorCount = lanes.getLaneCount() + 1;

    // Create vertex buffer.
    ByteBuffer vb = ByteBuffer.allocateDirect(laneSeparatorCount * 4 * 2 * 4);
    // Each separator takes 4 vertices * 2 floats * 4 bytes = 32 bytes.
    vb.order(ByteOrder.nativeOrder());
    vertexBuffer = vb.asFloatBuffer();
    // put() advances the position, so it is reset to 0 before GL reads the buffer.
    fillVertexBuffer(lanes);
    ((Buffer) vertexBuffer).position(0);

    // Create index buffer.
    indexCount = laneSeparatorCount * 3 * 2;
    // 6 indices (2 triangles) per separator, 2 bytes each.
    ByteBuffer ib = ByteBuffer.allocateDirect(indexCount * 2);
    ib.order(ByteOrder.nativeOrder());
    indexBuffer = ib.asShortBuffer();
    fillIndexBuffer();
    ((Buffer) indexBuffer).position(0);
    this.program = program;
    positionAttribLocation = program.getPositionAttribLocation();

    // Create arrow sign renderers.
    arrowRenderers = new ArrayList<>(lanes.getLaneCount() * 2);
    // A 30% margin on each side leaves a sign 40% of the lane width: width 0.3 -> margin 0.09,
    // sign 0.12.
    float arrowMargin = arrowEdgeMarginRatio * lanes.getLaneWidth();
    float arrowSignSize = lanes.getLaneWidth() - 2 * arrowMargin;
    // Integer division: 3 lanes -> 1, 4 lanes -> 1. With an even count there is one more upper
    // lane than lower.
    int centerLaneIndex = (lanes.getLaneCount() - 1) / 2;
    for (int i = 0; i < lanes.getLaneCount(); i++) {
      int leftArrowRes;
      int rightArrowRes;

      if (i < centerLaneIndex) {
        // Lower lanes.
        leftArrowRes = R.drawable.arrow_left_lower;
        rightArrowRes = R.drawable.arrow_right_lower;
      } else if (i == centerLaneIndex) {
        // Central lane.
        leftArrowRes = R.drawable.arrow_left_central;
        rightArrowRes = R.drawable.arrow_right_central;
      } else {
        // Upper lanes.
        leftArrowRes = R.drawable.arrow_left_upper;
        rightArrowRes = R.drawable.arrow_right_upper;
      }

      // Create arrow sign of the lane.
      arrowRenderers.add(new QuadRenderer(activity, textureProgram, quad,
          leftArrowRes, lanes.getLeftX() + arrowMargin,
          lanes.getLaneCenterY(i) - 0.5f * arrowSignSize, arrowSignSize,
          arrowSignSize));
      // The left sign starts arrowMargin right of leftX; the right sign ends arrowMargin left of
      // rightX. Both are centred on the lane centre y.
      arrowRenderers.add(new QuadRenderer(activity, textureProgram, quad,
          rightArrowRes, lanes.getRightX() - arrowSignSize - arrowMargin,
          lanes.getLaneCenterY(i) - 0.5f * arrowSignSize, arrowSignSize,
          arrowSignSize));
    }
  }

  /**
   * Fill vertex buffer.
   * 
   * @param lanes
   *          field layout model used to calculate vertex coordinates.
   */
  private void fillVertexBuffer(Field lanes) {
    float laneAreaMinY = -(lanes.getLaneCount() * lanes.getLaneWidth()) / 2f;

    // Lane separator rectangle vertices.
    for (int i = 0; i < laneSeparatorCount; i++) {
      // Each separator is 0.02 thick, centred on boundary i. For example, 3 lanes of width 0.3
      // give boundaries -0.45, -0.15, 0.15, 0.45.
      float minY = laneAreaMinY + i * lanes.getLaneWidth() - 0.01f;
      float maxY = laneAreaMinY + i * lanes.getLaneWidth() + 0.01f;

      // Per-separator vertex order: top-left, bottom-left, top-right, bottom-right.
      vertexBuffer.put(lanes.getLeftX());
      vertexBuffer.put(maxY);
      vertexBuffer.put(lanes.getLeftX());
      vertexBuffer.put(minY);
      vertexBuffer.put(lanes.getRightX());
      vertexBuffer.put(maxY);
      vertexBuffer.put(lanes.getRightX());
      vertexBuffer.put(minY);
    }
  }

  /**
   * Fill index buffer.
   */
  private void fillIndexBuffer() {
    // Create triangle indices.
    for (short i = 0; i < laneSeparatorCount; i++) {
      // Triangles (0,1,2) and (2,1,3) cover the rectangle with the same winding. Indices are
      // shorts, so i*4+3 must stay below 32768.
      indexBuffer.put((short) (i * 4));
      indexBuffer.put((short) (i * 4 + 1));
      indexBuffer.put((short) (i * 4 + 2));
      indexBuffer.put((short) (i * 4 + 2));
      indexBuffer.put((short) (i * 4 + 1));
      indexBuffer.put((short) (i * 4 + 3));
    }
  }

  /**
   * Render road lanes and arrow signs on the screen.
   * 
   * @param viewProj
   *          view*projection matrix.
   */
  void draw(float[] viewProj) {
    GLES20.glEnableVertexAttribArray(positionAttribLocation);
    GLES20.glVertexAttribPointer(positionAttribLocation, 2, GLES20.GL_FLOAT,
        false, 0, vertexBuffer);
    program.use();
    program.setColorUniform(LANE_SEPARATOR_COLOR, 1);
    // Separator vertices are already in field coordinates, so viewProj serves as the MVP with no
    // model matrix.
    program.setMvpUniform(viewProj);
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount,
        GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    GLES20.glDisableVertexAttribArray(positionAttribLocation);

    // Render arrow signs.
    for (QuadRenderer qr : arrowRenderers) {
      qr.draw(viewProj);
    }
  }
}

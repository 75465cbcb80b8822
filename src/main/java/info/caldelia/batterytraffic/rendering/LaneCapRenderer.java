package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;
import android.opengl.Matrix;

import info.caldelia.batterytraffic.game.Color;
import info.caldelia.batterytraffic.game.Field;

/**
 * This class renders solid vertical extensions on both ends of the road lanes.
 * 
 */
class LaneCapRenderer {
  private final float[] modelMatrixLeft = new float[16];
  private final float[] modelMatrixRight = new float[16];
  private final float[] modelViewProjectionMatrix = new float[16];
  private final BasicProgram program;
  private final Quad quad;
  private final int positionAttribLocation;
  /**
   * Null until setColor runs. draw() reads its components, so setColor must be called before the
   * first draw.
   */
  private Color color;

  /**
   * @param program
   *          OpenGL shader program.
   * @param quad
   *          OpenGL rectangle mesh.
   * @param lanes
   *          field layout model used to calculate vertex coordinates.
   */
  public LaneCapRenderer(BasicProgram program, Quad quad, Field lanes) {
    this.program = program;
    this.quad = quad;
    positionAttribLocation = program.getPositionAttribLocation();
    // The lane area is centred on y = 0, spanning -laneAreaHeight/2 to +laneAreaHeight/2.
    float laneAreaHeight = (lanes.getLaneCount() * lanes.getLaneWidth());
    float y = -(laneAreaHeight / 2f);
    float width = 0.2f + 0.001f;
    // With model = T*S, x from 0 to 1 maps to leftX - width through leftX, just left of the lanes.
    // The right cap maps to rightX through rightX + width.
    float x = lanes.getLeftX() - width;

    // Set transformation matrix for left end.
    Matrix.setIdentityM(modelMatrixLeft, 0);
    Matrix.translateM(modelMatrixLeft, 0, x, y, 0);
    Matrix.scaleM(modelMatrixLeft, 0, width, laneAreaHeight, 1);

    x = lanes.getRightX();

    // Set transformation matrix for right end.
    Matrix.setIdentityM(modelMatrixRight, 0);
    Matrix.translateM(modelMatrixRight, 0, x, y, 0);
    Matrix.scaleM(modelMatrixRight, 0, width, laneAreaHeight, 1);
  }

  /**
   * Renders lane caps on the screen.
   * 
   * @param viewProj
   *          view*projection matrix.
   */
  void draw(float[] viewProj) {
    GLES20.glEnableVertexAttribArray(positionAttribLocation);
    quad.setPositionAttrib(positionAttribLocation);

    program.use();
    // Caps are always opaque.
    program.setColorUniform(color, 1);

    // Render left cap.
    Matrix.multiplyMM(modelViewProjectionMatrix, 0, viewProj, 0,
        modelMatrixLeft, 0);
    program.setMvpUniform(modelViewProjectionMatrix);
    quad.draw();

    // Render right cap.
    Matrix.multiplyMM(modelViewProjectionMatrix, 0, viewProj, 0,
        modelMatrixRight, 0);
    program.setMvpUniform(modelViewProjectionMatrix);
    quad.draw();

    GLES20.glDisableVertexAttribArray(positionAttribLocation);
  }

  /**
   * Sets the color of lane ends.
   * 
   * @param color
   *          lane end color
   */
  void setColor(Color color) {
    this.color = color;
  }
}

package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;
import android.opengl.Matrix;

import info.caldelia.batterytraffic.game.Color;

/**
 * This class renders dynamic color layer on the screen.
 * 
 */
class ForegroundRenderer {
  private final float[] modelMatrix = new float[16];
  private final float[] modelViewProjectionMatrix = new float[16];
  private final BasicProgram program;
  private final Quad quad;
  private final Color color;
  private final int positionAttribLocation;

  /**
   * Creates foreground renderer to render layer of specified color on game
   * screen.
   * 
   * @param program
   *          OpenGL shader program.
   * @param quad
   *          OpenGL rectangle mesh.
   * @param color
   *          color of the foreground fill.
   */
  public ForegroundRenderer(BasicProgram program, Quad quad, Color color) {
    // translateM then scaleM gives model = T*S, so points are scaled first. (0,0) maps to (-4,-4)
    // and (1,1) to (4,4), an 8-unit square centred on the origin.
    float halfWidth = 4;
    this.program = program;
    this.quad = quad;
    this.color = color;
    positionAttribLocation = program.getPositionAttribLocation();

    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.translateM(modelMatrix, 0, -halfWidth, -halfWidth, 0);
    Matrix.scaleM(modelMatrix, 0, 2 * halfWidth, 2 * halfWidth, 1);
  }

  /**
   * Renders colored quad on the screen with specified opacity.
   * 
   * @param viewProj
   *          view*projection matrix.
   * @param alpha
   *          opacity.
   */
  void draw(float[] viewProj, float alpha) {
    GLES20.glEnableVertexAttribArray(positionAttribLocation);
    quad.setPositionAttrib(positionAttribLocation);

    program.use();
    // Alpha changes from call to call, so the color uniform is set on every draw.
    program.setColorUniform(color, alpha);

    // Calculate model*view*projection.
    Matrix.multiplyMM(modelViewProjectionMatrix, 0, viewProj, 0, modelMatrix, 0);
    program.setMvpUniform(modelViewProjectionMatrix);

    quad.draw();

    GLES20.glDisableVertexAttribArray(positionAttribLocation);
  }
}

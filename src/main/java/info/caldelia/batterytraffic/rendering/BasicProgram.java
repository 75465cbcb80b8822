package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.game.Color;

/**
 * Basic OpenGL shader program. Contains a vertex shader that takes its
 * position from attribute and multiplies it with a modelViewProjection matrix.
 * 
 * Fragment shader fills all fragments with color that is specified by uniform.
 * 
 */
class BasicProgram extends Program {
  private final int positionAttribLoc;
  private final int mvpUniformLoc;
  private final int colorUniformLoc;

  /**
   * Creates and compiles vertex and fragment shaders and finds attribute and
   * uniform locations.
   * 
   * @param activity
   *          activity interface.
   */
  public BasicProgram(ActivityInterface activity) {
    super(activity);

    // Position arrives as 2D; z is fixed at 0 and w at 1 so the matrix still applies its
    // translation part.
    String vertexShaderString = "uniform mat4 modelViewProjection;\n"
        + "attribute vec2 position;\n\n" + "void main() {\n"
        + "    gl_Position = modelViewProjection * vec4(position, 0.0, 1.0);\n"
        + "}\n";

    int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderString);

    // GLSL ES fragment shaders have no default float precision, so this declaration is required
    // for the shader to compile.
    String fragmentShaderString = "precision mediump float;\n"
        + "uniform vec4 color;\n\n" + "void main() {\n"
        + "    gl_FragColor = color;\n" + "}\n";

    int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
        fragmentShaderString);

    // Link shaders
    link(vertexShader, fragmentShader);

    // Cache attribute and uniform locations
    positionAttribLoc = GLES20.glGetAttribLocation(programName, "position");
    // A name the linker dropped yields -1, and GL silently ignores uniform calls made with
    // location -1.
    mvpUniformLoc = GLES20.glGetUniformLocation(programName,
        "modelViewProjection");
    colorUniformLoc = GLES20.glGetUniformLocation(programName, "color");
  }

  /**
   * @return attribute location for vertex position.
   */
  int getPositionAttribLocation() {
    return positionAttribLoc;
  }

  /**
   * 
   * @param mvpMatrix
   *          model*view*projection matrix.
   */
  void setMvpUniform(float[] mvpMatrix) {
    // Affects only the program currently in use, so call after use(). OpenGL ES 2.0 requires
    // transpose false, so mvpMatrix must hold 16 column-major floats starting at index 0.
    GLES20.glUniformMatrix4fv(mvpUniformLoc, 1, false, mvpMatrix, 0);
  }

  /**
   * 
   * @param color
   *          fill color of the fragments.
   * @param alpha
   *          opacity.
   */
  void setColorUniform(Color color, float alpha) {
    // Color carries only r, g, b; opacity is passed separately. The program must be in use.
    GLES20.glUniform4f(colorUniformLoc, color.r, color.g, color.b, alpha);
  }
}

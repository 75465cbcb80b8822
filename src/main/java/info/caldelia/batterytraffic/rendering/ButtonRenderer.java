/*
 * Loads one texture per button from its image resource when constructed, then draws every visible
 * button as a textured quad on each frame. The constructor generates all texture names at once and
 * hands them out in the collection's iteration order; a button whose image fails to load is logged
 * and keeps the texture name it already had. Drawing sets up shared attribute, program and sampler
 * state once, then changes only the MVP matrix and bound texture per button.
 */
package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;
import android.opengl.Matrix;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.game.Button;
import info.caldelia.batterytraffic.util.Logger;
import info.caldelia.batterytraffic.util.TextureLoader;

import java.util.Collection;

/**
 * This class renders buttons on the screen.
 * 
 */
class ButtonRenderer {
  /**
   * Used both as the offset for glActiveTexture and as the sampler uniform value, so the two
   * always agree.
   */
  private static final int TEX_UNIT = 0;

  /**
   * Scratch matrix overwritten for each button, so draw allocates nothing per frame.
   */
  private final float[] modelViewProjectionMatrix = new float[16];
  private final TextureProgram program;
  private final Quad quad;
  private final int positionAttribLocation;
  private final int texCoordAttribLocation;
  private final Collection<Button> buttons;

  /**
   * Creates {@link ButtonRenderer} to render passed buttons.
   * 
   * @param activity
   *          activity interface.
   * @param program
   *          OpenGL shader program.
   * @param quad
   *          OpenGL rectangle mesh.
   * @param buttons
   *          button model data.
   */
  public ButtonRenderer(ActivityInterface activity, TextureProgram program,
      Quad quad, Collection<Button> buttons) {
    this.program = program;
    this.quad = quad;
    positionAttribLocation = program.getPositionAttribLocation();
    texCoordAttribLocation = program.getTexCoordAttribLocation();

    this.buttons = buttons;

    int buttonCount = buttons.size();
    int[] textureNames = new int[buttonCount];
    GLES20.glGenTextures(buttonCount, textureNames, 0);
    int buttonIndex = 0;
    for (Button button : buttons) {
      // The counter follows the same iteration order as draw's loop, giving each button its own
      // distinct generated name.
      createButtonTexture(activity, button, textureNames[buttonIndex++]);
    }
  }

  private void createButtonTexture(ActivityInterface activity, Button button,
      int textureName) {
    try {
      // Any RuntimeException returns before setTextureObjName, so the button keeps its previous
      // texture name and the generated one stays unused.
      TextureLoader.LoadTexture(activity, button.getImageResId(), textureName);
    } catch (RuntimeException ex) {
      Logger
          .log(activity.getContext(),
              "ButtonRenderer: Cannot load button texture. ");
      Logger.logException(activity.getContext(), ex);
      return;
    }
    button.setTextureObjName(textureName);
  }

  /**
   * Render buttons.
   * 
   * @param viewProj
   *          view*projection matrix.
   */
  void draw(float[] viewProj) {
    GLES20.glEnableVertexAttribArray(positionAttribLocation);
    quad.setPositionAttrib(positionAttribLocation);
    GLES20.glEnableVertexAttribArray(texCoordAttribLocation);
    quad.setTexCoordAttrib(texCoordAttribLocation);

    program.use();
    // Selecting the unit before the loop makes each glBindTexture below bind to the unit the
    // sampler uniform reads.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + TEX_UNIT);
    program.setTextureUniform(TEX_UNIT);
    program.setAlphaFactorUniform(1);

    for (Button button : buttons) {
      if (button.isVisible()) {
        // Calculate model*view*projection.
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, viewProj, 0,
            button.getModelMatrix(), 0);
        program.setMvpUniform(modelViewProjectionMatrix);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, button.getTextureObjName());
        quad.draw();
      }
    }

    // Both arrays are disabled again so the next renderer, which may use only the position
    // attribute, does not pick up this texture-coordinate array.
    GLES20.glDisableVertexAttribArray(positionAttribLocation);
    GLES20.glDisableVertexAttribArray(texCoordAttribLocation);
  }
}

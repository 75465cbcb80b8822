/*
 * Builds a shader program that places 2D vertices with one model-view-projection matrix and colors
 * each fragment from a texture, scaling the sampled alpha by a uniform factor. Attribute and
 * uniform locations are looked up once after linking and exposed through getters and setters.
 * glUniform calls act on the program currently in use, so callers make this program current before
 * calling the setters, as ScoreRenderer.draw does.
 */
package info.caldelia.batterytraffic.rendering;

import android.opengl.GLES20;

import info.caldelia.batterytraffic.ActivityInterface;

class TextureProgram extends Program {
    private final int positionAttribLoc;
    private final int texCoordAttribLoc;
    private final int mvpUniformLoc;
    private final int textureUniformLoc;
    private final int alphaFactorUniformLoc;

    public TextureProgram(ActivityInterface activity) {
        super(activity);

        // Positions are 2D; z is fixed at 0 and w at 1 before the matrix is applied.
        String vertexShaderString =
            "uniform mat4 modelViewProjection;\n" +
            "attribute vec2 position;\n" +
            "attribute vec2 texCoord;\n" +
            "\n" +
            "varying vec2 texCoordF;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_Position = modelViewProjection * " +
                 "vec4(position, 0.0, 1.0);\n" +
            "    texCoordF = texCoord;\n" +
            "}\n";
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderString);

        // Texture color passes through unchanged except alpha, so alphaFactor 0.5 halves the
        // opacity of every texel.
        String fragmentShaderString =
            "precision mediump float;\n" +
            "uniform sampler2D tex;\n" +
            "uniform float alphaFactor;\n" +
            "varying vec2 texCoordF;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(tex, texCoordF);\n" +
            "    gl_FragColor.a *= alphaFactor;\n" +
            "}\n";
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderString);

        link(vertexShader, fragmentShader);

        // Locations are only valid after linking; an attribute or uniform missing from the linked
        // program gives -1.
        positionAttribLoc =
                GLES20.glGetAttribLocation(programName, "position");
        texCoordAttribLoc =
                GLES20.glGetAttribLocation(programName, "texCoord");

        mvpUniformLoc =
                GLES20.glGetUniformLocation(programName, "modelViewProjection");
        textureUniformLoc =
                GLES20.glGetUniformLocation(programName, "tex");
        alphaFactorUniformLoc =
                GLES20.glGetUniformLocation(programName, "alphaFactor");
    }

    int getPositionAttribLocation() {
        return positionAttribLoc;
    }

    int getTexCoordAttribLocation() {
        return texCoordAttribLoc;
    }

    void setMvpUniform(float []mvpMatrix) {
        GLES20.glUniformMatrix4fv(mvpUniformLoc, 1, false, mvpMatrix, 0);
    }

    void setTextureUniform(int texUnit) {
        GLES20.glUniform1i(textureUniformLoc, texUnit);
    }

    void setAlphaFactorUniform(float alpha) {
        GLES20.glUniform1f(alphaFactorUniformLoc, alpha);
    }
}

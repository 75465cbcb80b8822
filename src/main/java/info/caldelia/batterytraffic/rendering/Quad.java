/*
 * Holds one unit square as direct native-order float buffers for positions and texture
 * coordinates, and draws it as a four-vertex triangle strip through whatever attribute pointers
 * callers have enabled.
 */
package info.caldelia.batterytraffic.rendering;

import static android.opengl.GLES20.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// The Quad, which is actually a rectangle, has four vertices. These vertices are as follows:
//          (0, 0) --- (1, 0)
//             |          |
//          (0, 1) --- (1, 1)

class Quad {
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;

    Quad() {
        // The vertex order (0,0), (1,0), (0,1), (1,1) makes the strip form two triangles covering
        // the square.
        float quadPositions[] = {
                0f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f
        };
        vertexBuffer = ByteBuffer.allocateDirect(quadPositions.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(quadPositions).position(0);

        // v runs opposite to y, so the vertex at y = 0 samples v = 1 and the image's bottom lands
        // at the quad's y = 0 edge.
        float[] quadTextureCoords = {
                0f, 1f,
                1f, 1f,
                0f, 0f,
                1f, 0f
        };
        texCoordBuffer = ByteBuffer.allocateDirect(quadTextureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(quadTextureCoords).position(0);
    }

    void setPositionAttrib(int positionAttribLocation) {
        glVertexAttribPointer(positionAttribLocation, 2, GL_FLOAT, false, 0, vertexBuffer);
    }

    void setTexCoordAttrib(int texCoordAttribLocation) {
        glVertexAttribPointer(texCoordAttribLocation, 2, GL_FLOAT, false, 0, texCoordBuffer);
    }

    void draw() {
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }
}

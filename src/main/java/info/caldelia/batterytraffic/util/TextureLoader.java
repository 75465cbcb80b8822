package info.caldelia.batterytraffic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import info.caldelia.batterytraffic.ActivityInterface;

public class TextureLoader {

    private TextureLoader() {
        // prevent instantiation
    }

    /**
     * Uploads a drawable, unscaled, into the given texture name. The images are not powers of two,
     * so OpenGL ES 2.0 needs linear filtering without mipmaps and clamped edges. Throws a
     * RuntimeException when the drawable cannot be decoded.
     */
    public static void LoadTexture(ActivityInterface activity, int drawableResId, int textureName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getContext().getResources(),
                drawableResId, options);
        if (bitmap == null) {
            throw new RuntimeException("TextureLoader: Cannot decode drawable " + drawableResId);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }
}

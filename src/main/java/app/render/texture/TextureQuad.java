/*
 * Builds the GL program, texture and vertex buffers for the background rectangle. The constructor
 * links the texture shaders through ShaderLoader's cache and uploads the bg_game bitmap as the
 * texture. It then fills the constant texture coordinates and calls prepare for the positions.
 * prepare can be called again later to rebuild the positions from the current field bounds.
 */
package app.render.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.cache.image.ImageOptions;
import app.display.ShaderLoader;
import app.snake.SnakeAi;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.module.game.snake.BaseVertexInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The field background: one textured rectangle (two triangles, six vertices) over the playing
 * field, SnakeAi.minX..maxX by minY..maxY. It needs a current GL context on this thread.
 */
public class TextureQuad {
    public int program;
    public int mvpMatrixHandle;
    public int positionHandle;
    public int texCoordHandle;
    public int textureId;
    /**
     * Six vertices of three floats each (x, y, z) fill the 18 slots of vertices.
     */
    public int vertexCount = 6;
    public float[] vertices = new float[18];
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    public TextureQuad(Context context) {
        program = ShaderLoader.createProgram(ShaderLoader.loadFromAssets("texture_vertex.sh", context.getResources()), ShaderLoader.loadFromAssets("texture_frag.sh", context.getResources()));
        // Each location is -1 if the program lacks the name, or if linking failed and program is
        // 0.
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Nearest filtering when shrinking, linear when enlarging. Clamping stops edge texels from
        // wrapping, since the coordinates run exactly from 0 to 1.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        Bitmap bitmap = ImageOptions.loadDrawable(R.drawable.bg_game);
        // The upload copies the pixels into GL, so the bitmap can be recycled immediately
        // afterwards.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();

        // The same corner order as BaseVertexInfo.fillRectVertices: left top, left bottom, right
        // bottom, right bottom, right top, left top.
        float[] texCoords = new float[]{0f, 0f, 0f, 1f, 1f, 1f, 1f, 1f, 1f, 0f, 0f, 0f};
        // Uses direct buffers in native byte order, because GL reads them outside the Java heap.
        // At four bytes per float, 12 texture floats take 48 bytes.
        ByteBuffer texBytes = ByteBuffer.allocateDirect(4 * texCoords.length);
        texBytes.order(ByteOrder.nativeOrder());
        texCoordBuffer = texBytes.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        // put advanced the position, so it is reset to 0 for GL to read from the start.
        texCoordBuffer.position(0);

        // 18 position floats take 72 bytes.
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(4 * vertices.length);
        vertexBytes.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexBytes.asFloatBuffer();
        prepare();
    }

    /**
     * Rebuilds the positions for the current GameConfig.speedScale, which fillRectVertices applies
     * to every vertex.
     */
    public void prepare() {
        // The centre and size come from the field bounds; for example, minX -100 and maxX 300 give
        // centre x 100 and width 400. Writing starts at offset 0.
        BaseVertexInfo.fillRectVertices(vertices, 0, (SnakeAi.minX + SnakeAi.maxX) / 2, (SnakeAi.minY + SnakeAi.maxY) / 2,
                SnakeAi.maxX - SnakeAi.minX, SnakeAi.maxY - SnakeAi.minY, 0f);
        // clear resets the position and limit before the whole array is written; position(0) then
        // rewinds for GL.
        vertexBuffer.clear();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }
}

/*
 * Draws batches of textured quads with one GLES 2.0 program that samples up to ten textures. The
 * constructor compiles the shaders and sizes the buffers, and loadTextures uploads the images.
 * Each frame the caller fills the array returned by reserve, calls syncVertexBuffer, then calls
 * draw. Texture coordinates are fixed at allocation, so only positions change per frame. All GL
 * calls need a current GL context on the calling thread.
 */
package app.game.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.display.CameraMatrix;
import app.display.ShaderLoader;
import app.cache.image.ImageOptions;

import com.alvotia.reptilecombat.base.SkApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureRenderer {
    /**
     * Sized for ten samplers, like texUnits; loadTextures writes one slot per texture, so more
     * than ten textures throws.
     */
    public int[] texLocs = new int[10];
    public ByteBuffer vertexBytes;
    public int[] textures = new int[10];
    public int mvpLoc;
    public int posLoc;
    public float[] vertices;
    public int[] texUnits = new int[]{GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE3, GLES20.GL_TEXTURE4, GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, GLES20.GL_TEXTURE8, GLES20.GL_TEXTURE9};
    public ByteBuffer texCoordBytes;
    public int renderTagLoc;
    public float[] texCoords;
    /**
     * Vertices submitted by draw, set by reserve at six per quad.
     */
    public int vertexCount;
    /**
     * Allocated buffer size counted in vertices, not in quads or floats.
     */
    public int capacity;
    public int texCoordLoc;
    public int program;
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    /**
     * count is in quads, each drawn as two triangles: 600 quads give a capacity of 3600 vertices,
     * 10800 position floats and 7200 texture floats.
     */
    public TextureRenderer(int count) {
        this.capacity = count * 6;
        // Needs SkApplication.instance set, because the shader sources are read through its
        // resources.
        this.program = ShaderLoader.createProgram(ShaderLoader.loadFromAssets("multi_texture_vertex.sh", SkApplication.instance.getResources()), ShaderLoader.loadFromAssets("multi_texture_frag.sh", SkApplication.instance.getResources()));
        this.mvpLoc = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
        this.posLoc = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        this.renderTagLoc = GLES20.glGetUniformLocation(this.program, "uRender_tag");
        this.initVertices(this.capacity);
        this.initTexCoords(this.capacity);
    }

    /**
     * Positions are three floats (12-byte stride) and texture coordinates two (8 bytes); texture i
     * is bound to unit i and sampler i. Before loadTextures, textures holds ten zeros.
     */
    public void draw(float renderTag) {
        GLES20.glUseProgram(this.program);
        GLES20.glUniformMatrix4fv(this.mvpLoc, 1, false, CameraMatrix.computeMvp(), 0);
        GLES20.glVertexAttribPointer(this.posLoc, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.posLoc);
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        GLES20.glUniform1f(this.renderTagLoc, renderTag);
        int i = 0;
        while (i < this.textures.length) {
            GLES20.glActiveTexture(this.texUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[i]);
            GLES20.glUniform1i(this.texLocs[i], i);
            ++i;
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);
    }

    /**
     * Growth adds the requested amount instead of setting it: with capacity 3600, reserve(700)
     * asks for 4200 vertices and capacity becomes 7800. Growing swaps in new zeroed arrays, so
     * callers must use the returned array; a smaller request only lowers vertexCount.
     */
    public float[] reserve(int count) {
        count *= 6;
        if (count > this.capacity) {
            this.capacity += count;
            this.initTexCoords(this.capacity);
            this.initVertices(this.capacity);
        }
        this.vertexCount = count;
        return this.vertices;
    }

    /**
     * Each entry must be a Bitmap or an Integer resource id loaded through ImageOptions; anything
     * else fails the cast. Textures use nearest minification, linear magnification and edge
     * clamping.
     */
    public void loadTextures(Object[] objectArray) {
        int count = objectArray.length;
        // Replaces the default ten-slot array, so draw binds exactly the textures loaded here.
        this.textures = new int[count];
        int index = 0;
        while (index < count) {
            Object object = objectArray[index];
            if (object instanceof Bitmap) {
                Bitmap bitmap = (Bitmap)object;
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                int textureId = ids[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                this.textures[index] = textureId;
            } else {
                int resId = (Integer)object;
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                int textureId = ids[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, ImageOptions.loadDrawable(resId), 0);
                this.textures[index] = textureId;
            }
            this.texLocs[index] = GLES20.glGetUniformLocation(this.program, "usTexture" + index);
            ++index;
        }
    }

    /**
     * Copies the whole array, not just vertexCount vertices, and rewinds to 0 so GL reads from the
     * first float.
     */
    public void syncVertexBuffer() {
        this.vertexBuffer.clear();
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
    }

    /**
     * count is in vertices. Each quad gets the pairs (0,0), (0,1), (1,1), (1,1), (1,0), (0,0),
     * covering the whole texture. This relies on count being a multiple of six, which both callers
     * give.
     */
    public final void initTexCoords(int count) {
        this.texCoords = new float[count * 2];
        int size = this.texCoords.length;
        int index = 0;
        // two triangles per quad, 12 texture coordinates each
        while (index < size) {
            this.texCoords[index] = 0.0f;
            this.texCoords[index + 1] = 0.0f;
            this.texCoords[index + 2] = 0.0f;
            this.texCoords[index + 3] = 1.0f;
            this.texCoords[index + 4] = 1.0f;
            this.texCoords[index + 5] = 1.0f;
            this.texCoords[index + 6] = 1.0f;
            this.texCoords[index + 7] = 1.0f;
            this.texCoords[index + 8] = 1.0f;
            this.texCoords[index + 9] = 0.0f;
            this.texCoords[index + 10] = 0.0f;
            this.texCoords[index + 11] = 0.0f;
            index += 12;
        }
        // GL reads attributes from a direct buffer in native byte order, four bytes per float.
        this.texCoordBytes = ByteBuffer.allocateDirect(4 * this.texCoords.length);
        this.texCoordBytes.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = this.texCoordBytes.asFloatBuffer();
        this.texCoordBuffer.put(this.texCoords);
        this.texCoordBuffer.position(0);
    }

    /**
     * Allocates three floats per vertex but copies nothing into the buffer; syncVertexBuffer fills
     * it later.
     */
    public final void initVertices(int count) {
        this.vertices = new float[count * 3];
        this.vertexBytes = ByteBuffer.allocateDirect(4 * this.vertices.length);
        this.vertexBytes.order(ByteOrder.nativeOrder());
        this.vertexBuffer = this.vertexBytes.asFloatBuffer();
    }
}

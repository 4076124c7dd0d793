/*
 * Reads GLSL text from assets and compiles and links it into GLES 2.0 program ids. Each linked
 * program is cached in the shared TextureCache map, keyed by the concatenated sources.
 * createProgram calls loadShader once per stage, links the two, and stores the id only when
 * linking succeeds, so a failed pair is compiled again on the next call. Every method that touches
 * GLES20 needs a current GL context on the calling thread.
 */
package app.display;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import app.game.texture.TextureCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Loads shader sources from the assets and builds GL programs. Each program is kept in
 * TextureCache.idsByName under its two sources, so the same pair is linked once per GL context.
 */
public class ShaderLoader {
    public static final String TAG = "ShaderLoader";

    /**
     * Returns the asset's text, or null if it cannot be read.
     */
    public static String loadFromAssets(String assetName, Resources resources) {
        try {
            // Copies the stream in 1 KB chunks until read returns -1, then decodes the collected
            // bytes as UTF-8.
            InputStream in = resources.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compiles and links the two sources. Returns 0 if either shader or the link fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // Creates the shared cache lazily, so the lookup below never sees a null instance.
        if (TextureCache.instance == null) {
            TextureCache.instance = new TextureCache();
        }
        // The key is the plain concatenation of the sources, so the same pair always hits the
        // cache; for example, vertex "A" with fragment "B" is keyed "AB".
        String name = vertexSource + fragmentSource;
        Integer cached = TextureCache.instance.idsByName.get(name);
        if (cached != null) {
            return cached;
        }
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure; linking and caching are then skipped and 0 is
        // returned.
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // The info log is read before the delete, because deleting the program discards its
            // log.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // Only successful ids are cached, so a 0 never comes back from the cache.
        if (program != 0) {
            TextureCache.instance.idsByName.put(name, program);
        }
        return program;
    }

    /**
     * Compiles one shader stage. It returns the shader id, or 0 if creation or compilation fails,
     * and logs the compiler message together with the stage constant.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // GL_COMPILE_STATUS reads 0 (GL_FALSE) on failure; the log is fetched before the
            // shader is deleted.
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}

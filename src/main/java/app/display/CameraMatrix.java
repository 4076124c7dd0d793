/*
 * Keeps shared static camera state for OpenGL drawing: lookAt fills viewMatrix and copies the eye
 * position into a native-order direct float buffer, and computeMvp combines projectionMatrix,
 * viewMatrix and modelMatrix into mvpMatrix. modelMatrix has no initializer and projectionMatrix
 * is not filled in this class, so both must be set before computeMvp runs. Every caller shares
 * these arrays, so each call overwrites the last result.
 */
package app.display;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CameraMatrix {
    public static FloatBuffer eyeBuffer;
    public static float[] modelMatrix;
    public static float[] eyePosition = new float[3];
    public static ByteBuffer eyeBytes = ByteBuffer.allocateDirect(12);
    public static float[] mvpMatrix;
    public static float[] projectionMatrix;
    public static float[] viewMatrix;
    /**
     * Holds view × model, so no multiply writes over one of its own inputs.
     */
    public static float[] viewModelMatrix = new float[16];

    static {
        mvpMatrix = new float[16];
        projectionMatrix = new float[16];
        viewMatrix = new float[16];
    }

    public static float[] computeMvp() {
        // View × model is computed first, then projection × that product, which gives P·V·M. The
        // returned array is the shared mvpMatrix, so the next call overwrites it.
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
        return mvpMatrix;
    }

    public static void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        eyePosition[0] = eyeX;
        eyePosition[1] = eyeY;
        eyePosition[2] = eyeZ;
        // clear() moves the position back to 0, so each call rewrites the same 12 bytes (three
        // floats). The byte order is set before asFloatBuffer() so that the view uses native
        // order.
        eyeBytes.clear();
        eyeBytes.order(ByteOrder.nativeOrder());
        eyeBuffer = eyeBytes.asFloatBuffer();
        eyeBuffer.put(eyePosition);
        // Rewound so that readers start at the x component.
        eyeBuffer.position(0);
    }
}

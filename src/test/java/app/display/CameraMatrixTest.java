/*
 * Checks the projection and camera that the game surface sets up, plus two geometry helpers.
 * Before each test a fresh surface view is built with its countdown stopped, and its renderer gets
 * a create call and then a resize call at screen size, which fills the static scale factor and
 * camera state that the assertions read. The clip helper runs a world point through the current
 * model-view-projection matrix and divides by w, giving the point's place in normalized device
 * coordinates.
 */
package app.display;

import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.module.game.SnakeSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.SnakePrefs;
import app.snake.MeshGrid;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class CameraMatrixTest {
    static final GameApiServer server = TestSupport.server;

    /**
     * Multiplies the homogeneous point (x, y, 0, 1) by the current MVP matrix, then divides x and
     * y by w, so the visible area spans -1 to 1 on each axis.
     */
    float[] clip(float x, float y) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, CameraMatrix.computeMvp(), 0, new float[]{x, y, 0, 1}, 0);
        return new float[]{out[0] / out[3], out[1] / out[3]};
    }

    @Before
    public void surface() {
        // Clearing the shared prefs singleton makes the new view load its settings again instead
        // of reusing state from an earlier test.
        SnakePrefs.instance = null;
        SnakeSurfaceView view = new SnakeSurfaceView(RuntimeEnvironment.getApplication());
        view.stopCountdown();
        view.renderer.onSurfaceCreated(null, null);
        // The resize call must follow the create call because it passes the viewport size from
        // which the scale factor and projection are derived.
        view.renderer.onSurfaceChanged(null, ScreenMetrics.getScreenWidth(), ScreenMetrics.getScreenHeight());
    }

    @Test
    public void theSurfaceShowsTwoUnitsHighAndTheCameraCentresItsTarget() {
        float aspect = (float) ScreenMetrics.getScreenWidth() / ScreenMetrics.getScreenHeight();
        // The view is two units high, so half the width in world units equals width over height;
        // for example, a 1280 by 720 screen gives about 1.778.
        assertEquals(aspect, GeometryUtil.scaleFactor, 1e-6);
        assertEquals(aspect, GeometryUtil.toWorldUnits(GeometryUtil.screenWidth / 2f), 1e-5);
        // The world point (aspect, 1) must land on the top-right corner (1, 1) of clip space.
        float[] corner = clip(aspect, 1);
        assertEquals(1, corner[0], 1e-5);
        assertEquals(1, corner[1], 1e-5);
        // The camera sits 20 units above (2, -1) and looks straight down at it with y up, so that
        // point should map to the centre.
        CameraMatrix.lookAt(2, -1, 20, 2, -1, 0, 0, 1, 0);
        float[] centre = clip(2, -1);
        assertEquals(0, centre[0], 1e-5);
        assertEquals(0, centre[1], 1e-5);
        // A point one unit below the target lies on the bottom edge, y = -1; only y is checked
        // here.
        assertEquals(-1, clip(2 - aspect, -2)[1], 1e-5);
    }

    @Test
    public void anglesBetweenVectorsAreUnsignedAndMeshCellsCoverTheField() {
        assertEquals(0, GeometryUtil.angleBetween(3, 0, 1, 0), 1e-6);
        assertEquals(Math.PI / 2, GeometryUtil.angleBetween(0, 2, 1, 0), 1e-6);
        assertEquals(Math.PI / 2, GeometryUtil.angleBetween(0, -2, 1, 0), 1e-6);
        assertEquals(Math.PI, GeometryUtil.angleBetween(-1, 0, 1, 0), 1e-6);
        float x = MeshGrid.gridLeft - 0.001f;
        float y = MeshGrid.gridTop - 0.001f;
        assertEquals(0, MeshGrid.cellIndex(-x, y));
        assertEquals(15, MeshGrid.cellIndex(x, y));
        assertEquals(240, MeshGrid.cellIndex(-x, -y));
        assertEquals(255, MeshGrid.cellIndex(x, -y));
        assertEquals(136, MeshGrid.cellIndex(0.001f, -0.001f));
        assertEquals(255, MeshGrid.cellIndex(100, -100));
    }
}

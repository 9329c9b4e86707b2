/*
 * Immutable holder that pairs an opened Camera with its numeric id, the direction it faces and its
 * orientation, exposed both as public final fields and through getters.
 */
package app.camera.open;

import android.hardware.Camera;

import com.torverex.base.zxing.camera.open.CameraFacing;

public final class CameraInfo {
    public final int cameraId;
    public final Camera camera;
    public final CameraFacing facing;
    public final int orientation;

    public CameraInfo(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // For id 0 and orientation 90 this gives "Camera #0 : " followed by the facing, a comma
        // and 90.
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }
}

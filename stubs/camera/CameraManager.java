// Stands in for the QR reader library's camera manager (QRCodeReaderView.cameraManager); no camera is driven.
package camera;

import android.hardware.Camera;

/**
 * The state of one camera: which way it faces and whether its preview runs. Frames are handed to
 * the reader view while the preview runs.
 */
public final class CameraManager {
    public final CameraSettings settings = new CameraSettings();
    /** Camera.CameraInfo.CAMERA_FACING_BACK, or CAMERA_FACING_FRONT (mirrored). */
    public int facing;
    /** Angle of the camera sensor against the device's natural orientation. */
    public int sensorOrientation;
    private volatile boolean previewing;

    public CameraManager(int facing) {
        this.facing = facing;
        this.sensorOrientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }

    /** Starts the preview. */
    public void startPreview() {
        previewing = true;
    }

    /** Stops the preview. */
    public void stopPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }
}

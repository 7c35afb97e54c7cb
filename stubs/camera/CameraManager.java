// Stands in for the QR reader library's camera manager (QRCodeReaderView.cameraManager); no camera is driven.
package camera;

/**
 * The state of one camera: which way it faces and whether its preview runs. Frames are handed to
 * the reader view while the preview runs.
 */
public final class CameraManager {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public final CameraSettings settings = new CameraSettings();
    /** 0 back, 1 front (mirrored). */
    public int facing;
    /** Angle of the camera sensor against the device's natural orientation. */
    public int sensorOrientation;
    private volatile boolean previewing;

    public CameraManager(int facing) {
        this.facing = facing;
        this.sensorOrientation = facing == FACING_FRONT ? 270 : 90;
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

// Stands in for the QR reader library's camera configuration (the chosen preview size).
package camera;

import android.graphics.Point;

public final class CameraSettings {
    /** Width and height of the last preview frame; null before the first frame. */
    public Point previewSize;
}

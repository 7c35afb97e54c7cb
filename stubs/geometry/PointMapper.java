// Stands in for the QR reader library's point transformer (preview coordinates to view coordinates).
package geometry;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.zxing.ResultPoint;

public final class PointMapper {
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;

    public PointMapper(int kind) {
    }

    /**
     * Maps points found in a preview frame onto the view that shows the preview. In PORTRAIT the
     * preview is shown turned by 90 degrees; a mirrored (front) preview is flipped left to right.
     */
    public PointF[] mapPoints(ResultPoint[] points, boolean mirror, int orientation, Point viewSize,
            Point previewSize) {
        if (points == null) {
            return new PointF[0];
        }
        PointF[] mapped = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            ResultPoint point = points[i];
            float x;
            float y;
            if (previewSize == null || previewSize.x <= 0 || previewSize.y <= 0 || viewSize == null) {
                x = point.getX();
                y = point.getY();
            } else if (orientation == PORTRAIT) {
                x = (previewSize.y - point.getY()) * viewSize.x / previewSize.y;
                y = point.getX() * viewSize.y / previewSize.x;
            } else {
                x = point.getX() * viewSize.x / previewSize.x;
                y = point.getY() * viewSize.y / previewSize.y;
            }
            if (mirror && viewSize != null) {
                x = viewSize.x - x;
            }
            mapped[i] = new PointF(x, y);
        }
        return mapped;
    }
}

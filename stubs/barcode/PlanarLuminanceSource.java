// Stands in for zxing's PlanarYUVLuminanceSource as the QR reader library builds it (5 args); hands on to zxing core.
package barcode;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The luminance (Y) plane of one camera preview frame. The crop starts at (0, 0), the frame is not
 * mirrored.
 */
public final class PlanarLuminanceSource extends LuminanceSource {
    private final PlanarYUVLuminanceSource source;

    public PlanarLuminanceSource(byte[] data, int dataWidth, int dataHeight, int width, int height) {
        super(width, height);
        this.source = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, 0, 0, width, height, false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}

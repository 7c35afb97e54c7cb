// Stands in for zxing's Result as the QR reader library hands it on: the text and the result points.
package barcode;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public final class ScanResult {
    public final String text;
    public final ResultPoint[] points;

    public ScanResult(String text, ResultPoint[] points) {
        this.text = text;
        this.points = points;
    }

    public ScanResult(Result result) {
        this(result.getText(), result.getResultPoints());
    }
}

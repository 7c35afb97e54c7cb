// Stands in for zxing's HybridBinarizer as the QR reader library builds it; hands on to zxing core.
package binarizer;

import barcode.PlanarLuminanceSource;

import com.google.zxing.common.HybridBinarizer;

public final class LuminanceSourceWrapper {
    public final HybridBinarizer binarizer;

    public LuminanceSourceWrapper(PlanarLuminanceSource source) {
        this.binarizer = new HybridBinarizer(source);
    }
}

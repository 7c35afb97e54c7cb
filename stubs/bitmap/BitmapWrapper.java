// Stands in for zxing's BinaryBitmap as the QR reader library builds it; hands on to zxing core.
package bitmap;

import binarizer.LuminanceSourceWrapper;

import com.google.zxing.BinaryBitmap;

public final class BitmapWrapper {
    public final BinaryBitmap bitmap;

    public BitmapWrapper(LuminanceSourceWrapper binarizer) {
        this.bitmap = new BinaryBitmap(binarizer.binarizer);
    }
}

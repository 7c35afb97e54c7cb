/*
 * Callback that receives decoded QR text together with its located points.
 */
package qrcode;

import android.graphics.PointF;

public interface OnQrCodeReadListener{
    void onQRCodeRead(String text, PointF[] points);
}

/*
 * Decodes one camera preview frame for a QR code on a background thread and reports the result to
 * the owning reader view's listener. Either of two reader view classes can own the task. The
 * constructor used fixes mode, and each method casts the weakly held view back to that class.
 * doInBackground wraps the frame in a luminance source sized to the view's preview and runs the
 * view's reader with the hint map. onPostExecute maps the result points through PointMapper and
 * passes them, with the text, to the listener.
 */
package qrcode;

import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import geometry.PointMapper;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class QrDecodeTask extends AsyncTask<byte[], Void, Result> {

    // 0: com.dlazaro66.qrcodereaderview view, 1: com.dlazaro66.qrcodereaderviewfront view
    public final int mode;
    public final PointMapper pointMapper = new PointMapper(24);
    /**
     * Raw type because it holds either view class, and mode tells which cast is valid; it is weak,
     * so a pending task does not keep a discarded view alive.
     */
    public final WeakReference viewRef;
    /**
     * The hint map may also be collected, in which case decode receives null hints.
     */
    public final WeakReference<Map> mapRef;

    /**
     * Binds the task to the first reader view class, giving mode 0.
     */
    public QrDecodeTask(QRCodeReaderView view, Map map) {
        super();
        this.mode = 0;
        this.viewRef = new WeakReference<>(view);
        this.mapRef = new WeakReference<>(map);
    }

    public QrDecodeTask(com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView view, Map map) {
        super();
        this.mode = 1;
        this.viewRef = new WeakReference<>(view);
        this.mapRef = new WeakReference<>(map);
    }

    /**
     * Only params[0] is read, and it must hold at least previewWidth by previewHeight luminance
     * bytes; the crop covers the whole frame and the image is not flipped.
     */
    @Override
    public final Result doInBackground(byte[]... params) {
        Result result = null;
        switch (this.mode) {
            case 0: {
                QRCodeReaderView view = (QRCodeReaderView) this.viewRef.get();
                // A collected view yields a null result without any decoding.
                if(view != null){
                    byte[] data = params[0];

                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, view.previewWidth,
                            view.previewHeight, 0, 0, view.previewWidth, view.previewHeight, false);
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

                    try {
                        // The three caught zxing failures are logged and leave result null; other
                        // exceptions are not caught here.
                        result = view.qrCodeReader.decode(bitmap, this.mapRef.get());
                    } catch (ChecksumException e) {
                        Log.d("com.dlazaro66.qrcodereaderview.QRCodeReaderView", "ChecksumException", e);
                    } catch (NotFoundException e) {
                        Log.d("com.dlazaro66.qrcodereaderview.QRCodeReaderView", "No QR Code found");
                    } catch (FormatException e) {
                        Log.d("com.dlazaro66.qrcodereaderview.QRCodeReaderView", "FormatException", e);
                    }
                }
                return result;
            }
            // The default branch covers mode 1 and repeats case 0 against the other view class.
            default: {
                com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView view =
                        (com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView) this.viewRef.get();
                if(view != null){
                    byte[] data = params[0];

                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, view.previewWidth,
                            view.previewHeight, 0, 0, view.previewWidth, view.previewHeight, false);
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

                    try {
                        result = view.qrCodeReader.decode(bitmap, this.mapRef.get());
                    } catch (ChecksumException e) {
                        Log.d("com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView", "ChecksumException", e);
                    } catch (NotFoundException e) {
                        Log.d("com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView", "No QR Code found");
                    } catch (FormatException e) {
                        Log.d("com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView", "FormatException", e);
                    }
                }
                return result;
            }
        }

    }

    /**
     * AsyncTask runs this on the main thread after doInBackground, so the view and the listener
     * are used from that thread.
     */
    @Override
    public final void onPostExecute(Result result) {
        switch (this.mode) {
            case 0: {
                super.onPostExecute(result);

                QRCodeReaderView view = (QRCodeReaderView) this.viewRef.get();

                // The listener is skipped silently when the view is gone, when nothing was
                // decoded, or when view.onQrCodeReadListener is null.
                if (view != null && result != null && view.onQrCodeReadListener != null) {
                    int orientation = QRCodeReaderView.getCameraDisplayOrientation(view);
                    int previewOrientation = PointMapper.LANDSCAPE;
                    // Only a display rotation of 90 or 270 counts as portrait; 0, 180 or any other
                    // value stays landscape.
                    if (orientation == 90 || orientation == 270) {
                        previewOrientation = PointMapper.PORTRAIT;
                    }

                    // The view size and the camera preview size are both handed to the mapper,
                    // together with the orientation and the mirror flag.
                    Point viewSize = new Point(view.getWidth(), view.getHeight());
                    Point cameraPreviewSize = view.cameraManager.settings.previewSize;
                    // Only the front camera is treated as mirrored.
                    boolean isMirrorCamera = view.cameraManager.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    PointF[] transformedPoints = this.pointMapper.mapPoints(result.getResultPoints(), isMirrorCamera, previewOrientation, viewSize, cameraPreviewSize);
                    // The listener receives the decoded text together with the mapped points, on
                    // the same thread as onPostExecute.
                    view.onQrCodeReadListener.onQRCodeRead(result.getText(), transformedPoints);
                }
                return;
            }
            // Takes the same steps as case 0 against the other view class, including the
            // front-facing mirror check.
            default: {
                super.onPostExecute(result);

                com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView view =
                        (com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView) this.viewRef.get();

                if (view != null && result != null && view.onQrCodeReadListener != null) {
                    int orientation = com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView.getCameraDisplayOrientation(view);
                    int previewOrientation = PointMapper.LANDSCAPE;
                    if (orientation == 90 || orientation == 270) {
                        previewOrientation = PointMapper.PORTRAIT;
                    }

                    Point viewSize = new Point(view.getWidth(), view.getHeight());
                    Point cameraPreviewSize = view.cameraManager.settings.previewSize;
                    boolean isMirrorCamera = view.cameraManager.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    PointF[] transformedPoints = this.pointMapper.mapPoints(result.getResultPoints(), isMirrorCamera, previewOrientation, viewSize, cameraPreviewSize);
                    view.onQrCodeReadListener.onQRCodeRead(result.getText(), transformedPoints);
                }
                return;
            }
        }
    }
}

// Stands in for the QR code reader view (back camera) of the QR reader library; the camera is a device, so preview frames are handed in through onPreviewFrame.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import camera.CameraManager;

import com.google.zxing.DecodeHintType;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import qrcode.OnQrCodeReadListener;
import qrcode.QrDecodeTask;

/**
 * A view that shows what the back camera sees and reports each QR code found in it. Each preview
 * frame handed in while the preview runs (after cameraManager.startPreview()) and a listener is
 * set starts a QrDecodeTask, unless the one started before is still decoding; the task calls the
 * listener on the UI thread.
 */
public class QRCodeReaderView extends View {
    /** Listener told of each decoded code; frames are not decoded while it is null. */
    public OnQrCodeReadListener onQrCodeReadListener;
    /** The QR decoder. */
    public final QRCodeReader qrCodeReader = new QRCodeReader();
    /** Preview frame width and height. */
    public int previewWidth;
    public int previewHeight;
    /** The camera. */
    public final CameraManager cameraManager;

    private final Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
    private QrDecodeTask decodeTask;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    protected QRCodeReaderView(Context context, AttributeSet attrs, int facing) {
        super(context, attrs);
        cameraManager = new CameraManager(facing);
    }

    public void setOnQRCodeReadListener(OnQrCodeReadListener listener) {
        this.onQrCodeReadListener = listener;
    }

    /**
     * One preview frame from the camera: its luminance (Y) plane first, width by height bytes
     * (an NV21 frame can be given whole). Returns whether a decode was started for it.
     */
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        if (onQrCodeReadListener == null || !cameraManager.isPreviewing() || data == null || width <= 0 || height <= 0
                || data.length < width * height) {
            return false;
        }
        if (decodeTask != null && decodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            return false;
        }
        previewWidth = width;
        previewHeight = height;
        cameraManager.settings.previewSize = new Point(width, height);
        decodeTask = newDecodeTask(decodeHints);
        decodeTask.execute(data);
        return true;
    }

    protected QrDecodeTask newDecodeTask(Map<DecodeHintType, Object> hints) {
        return new QrDecodeTask(this, hints);
    }

    /**
     * The angle, in degrees, by which the preview is turned to show upright on the display.
     */
    public static int getCameraDisplayOrientation(QRCodeReaderView view) {
        Display display = view.getDisplay();
        if (display == null) {
            WindowManager windowManager =
                    (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            display = windowManager == null ? null : windowManager.getDefaultDisplay();
        }
        int degrees = 0;
        int rotation = display == null ? Surface.ROTATION_0 : display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (view.cameraManager.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (view.cameraManager.sensorOrientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (view.cameraManager.sensorOrientation - degrees + 360) % 360;
    }
}

// Stands in for the front-camera copy of the QR reader library's reader view; the camera is a device, so preview frames are handed in through onPreviewFrame.
package com.dlazaro66.qrcodereaderviewfront;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.DecodeHintType;

import java.util.Map;

import qrcode.QrDecodeTask;

/** The reader view on the front camera, whose frames its own kind of QrDecodeTask reports. */
public class QRCodeReaderView extends com.dlazaro66.qrcodereaderview.QRCodeReaderView {
    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    protected QrDecodeTask newDecodeTask(Map<DecodeHintType, Object> hints) {
        return new QrDecodeTask(this, hints);
    }
}

// Stand-in for the scanner library's BarcodeView with its minified members (C the decode mode,
// D the callback, j() starting decoding). resume() opens the camera and decodes each NV21 preview
// frame's luminance plane with ZXing core; each result goes to the callback D holds at that time,
// and a SINGLE decode then sets the mode back to NONE. pause() releases the camera.
package com.journeyapps.barcodescanner;

import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import c.b.a.r;
import c.c.a.a_2;
import c.c.a.b_2;

/**
 * Not a View here, unlike the library's BarcodeView, which is a camera preview layout.
 */
public class BarcodeView implements Camera.PreviewCallback {

    public enum DecodeMode {NONE, SINGLE, CONTINUOUS}

    public DecodeMode C = DecodeMode.NONE;
    public a_2 D;
    public Camera camera;
    private boolean decoding;

    public void j() {
        decoding = true;
    }

    public void resume() {
        if (camera == null) {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    public void pause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding || C == DecodeMode.NONE || D == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        }
        a_2 callback = D;
        // Clears only the mode, and before the callback; the library calls back first, then clears
        // both mode and callback.
        if (C == DecodeMode.SINGLE) {
            C = DecodeMode.NONE;
        }
        callback.a(new b_2(new r(result.getText())));
    }
}

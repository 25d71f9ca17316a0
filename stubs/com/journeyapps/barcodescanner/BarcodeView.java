// Stand-in for the scanner library's BarcodeView with its minified members (C the decode mode,
// D the callback, j() starting a decoding pass). resume() opens the camera and decodes each NV21
// preview frame's luminance plane with ZXing core; pause() releases the camera.
package com.journeyapps.barcodescanner;

import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

import c.b.a.r;
import c.c.a.a_2;
import c.c.a.b_2;

public class BarcodeView implements Camera.PreviewCallback {

    public enum DecodeMode {NONE, SINGLE, CONTINUOUS}

    public DecodeMode C = DecodeMode.NONE;
    public a_2 D;
    public Camera camera;

    /** A decoding pass keeps the mode and callback it was started with. */
    private static class Pass {
        final DecodeMode mode;
        final a_2 callback;

        Pass(DecodeMode mode, a_2 callback) {
            this.mode = mode;
            this.callback = callback;
        }
    }

    private final List<Pass> passes = new ArrayList<>();

    public void j() {
        if (C != DecodeMode.NONE && D != null) {
            passes.add(new Pass(C, D));
        }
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
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        }
        for (Pass pass : new ArrayList<>(passes)) {
            if (pass.mode == DecodeMode.SINGLE) {
                passes.remove(pass);
            }
            pass.callback.a(new b_2(new r(result.getText())));
        }
    }
}

/*
 * Tests ScanActivity by feeding camera preview frames that hold a barcode and checking the button
 * text and the finish request. RecordingScanActivity records the request code passed to
 * finishActivity instead of acting on it. A scanned code replaces the button text, the first tap
 * turns it to "record", and the second calls finishActivity(5). A new scan in between starts the
 * taps over.
 */
package wang.yoyoo.scrj.Fyms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;

import app.barcode.BarcodeBitmaps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    public static class RecordingScanActivity extends ScanActivity {
        /**
         * -1 means finishActivity was never called.
         */
        int finishedRequest = -1;

        @Override
        public void finishActivity(int requestCode) {
            finishedRequest = requestCode;
        }
    }

    RecordingScanActivity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(RecordingScanActivity.class).setup().get();
    }

    /** Shows the camera a frame with the barcode, as an NV21 preview frame. */
    void show(String code) throws Exception {
        Bitmap bitmap = BarcodeBitmaps.encode(code, BarcodeBitmaps.defaultFormat, 300, 80);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // The camera the scanner view opened on resume, reached through its minified fields.
        Camera camera = screen.surfaceView.b.camera;
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the bitmap, since the frame's width and height are read from
        // the camera parameters.
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        // NV21 is a full luminance plane plus half as many chroma bytes: 300 by 80 gives 24000 +
        // 12000 = 36000 bytes; chroma is left at neutral 128.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < width * height; i++) {
            // Keeps each ARGB pixel's low byte, its blue channel, as luminance; black and white
            // pixels give 0 and 255.
            frame[i] = (byte) bitmap.getPixel(i % width, i / width);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aScannedCodeShowsOnTheButtonAndTwoTapsFinish() throws Exception {
        assertEquals("點擊掃描", screen.btn.getText().toString());
        show("6901234567892");
        assertEquals("6901234567892", screen.btn.getText().toString());

        screen.btn.performClick();
        assertEquals("record", screen.btn.getText().toString());
        screen.btn.performClick();
        assertEquals(5, screen.finishedRequest);
    }

    @Test
    public void aSecondCodeRestartsTheTwoTaps() throws Exception {
        show("A-1");
        screen.btn.performClick();
        show("B-2");
        assertEquals("B-2", screen.btn.getText().toString());
        screen.btn.performClick();
        assertEquals("record", screen.btn.getText().toString());
        // The second code reset the taps, so one tap after it does not finish.
        assertEquals(-1, screen.finishedRequest);
    }
}

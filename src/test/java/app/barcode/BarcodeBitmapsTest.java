/*
 * Round-trips barcodes: each bitmap BarcodeBitmaps.encode draws is read back with ZXing's
 * MultiFormatReader and must give the same text, once in the default format and once as a QR code
 * with non-ASCII text.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import c.b.a.a_2;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeBitmapsTest {

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Hands ZXing the bitmap's ARGB pixels row by row; decode throws if no code is found,
        // which fails the test.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void encodedBitmapsDecodeBack() throws Exception {
        assertEquals("SCRJ-20261215", decode(BarcodeBitmaps.encode("SCRJ-20261215", BarcodeBitmaps.defaultFormat, 300, 80)));
        // Non-ASCII text checks that multi-byte characters decode back unchanged.
        assertEquals("取货号 A1", decode(BarcodeBitmaps.encode("取货号 A1", a_2.QR_CODE, 200, 200)));
    }
}

// Stand-in for the app's minified ZXing BarcodeFormat (c.b.a.a_2); hands on to com.google.zxing.
package c.b.a;

import com.google.zxing.BarcodeFormat;

public enum a_2 {
    /**
     * Only two formats, unlike ZXing's BarcodeFormat, which has many.
     */
    CODE_128, QR_CODE;

    BarcodeFormat zxing() {
        return BarcodeFormat.valueOf(name());
    }
}

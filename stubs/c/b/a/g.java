// Stand-in for the app's minified ZXing EncodeHintType (c.b.a.g); hands on to com.google.zxing.
package c.b.a;

import com.google.zxing.EncodeHintType;

public enum g {
    /**
     * Only CHARACTER_SET, unlike ZXing's EncodeHintType, which has many hints.
     */
    CHARACTER_SET;

    EncodeHintType zxing() {
        return EncodeHintType.valueOf(name());
    }
}

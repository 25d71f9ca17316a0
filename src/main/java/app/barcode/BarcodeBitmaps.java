/*
 * Turns text into an Android bitmap. encode adds a UTF-8 character-set hint only when the text
 * needs it, and passes the text, format, size and hints to a new writer object. It then copies the
 * returned grid cell by cell into an opaque ARGB bitmap that has the grid's own width and height.
 */
package app.barcode;

import android.graphics.Bitmap;

import c.b.a.a_2;
import c.b.a.g;
import c.b.a.l;
import c.b.a.v;
import c.b.a.y.b_2;

import java.util.HashMap;
import java.util.Map;

public abstract class BarcodeBitmaps {

    public static a_2 defaultFormat = a_2.CODE_128;

    public static Bitmap encode(String contents, a_2 format, int desiredWidth, int desiredHeight)
            throws v {
        // Any character above 0xFF selects UTF-8, so "ABC123" leaves hints null while a single CJK
        // character adds the hint.
        String encoding = null;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                encoding = "UTF-8";
                break;
            }
        }
        Map<g, Object> hints = null;
        if (encoding != null) {
            hints = new HashMap<>(2);
            hints.put(g.CHARACTER_SET, encoding);
        }
        l writer = new l();
        b_2 result = writer.a(contents, format, desiredWidth,
                desiredHeight, hints);
        int width = result.b;
        int height = result.c;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are row-major, so in a grid 3 cells wide, cell (2,1) lands at index 1*3+2=5.
            // Set cells become opaque black and all others opaque white.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.b(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

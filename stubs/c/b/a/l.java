// Stand-in for the app's minified ZXing MultiFormatWriter (c.b.a.l); hands on to com.google.zxing.
package c.b.a;

import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.EnumMap;
import java.util.Map;

import c.b.a.y.b_2;

public class l {

    public b_2 a(String contents, a_2 format, int width, int height, Map<g, Object> hints) throws v {
        Map<EncodeHintType, Object> zxingHints = new EnumMap<>(EncodeHintType.class);
        if (hints != null) {
            for (Map.Entry<g, Object> hint : hints.entrySet()) {
                zxingHints.put(hint.getKey().zxing(), hint.getValue());
            }
        }
        try {
            return new b_2(new MultiFormatWriter().encode(contents, format.zxing(), width, height, zxingHints));
        } catch (WriterException e) {
            // ZXing's WriterException comes out wrapped as v's cause, not thrown itself.
            throw new v(e);
        }
    }
}

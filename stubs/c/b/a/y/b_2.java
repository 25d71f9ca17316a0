// Stand-in for the app's minified ZXing BitMatrix (c.b.a.y.b_2): b is the width, c the height.
package c.b.a.y;

import com.google.zxing.common.BitMatrix;

public class b_2 {
    public final int b;
    public final int c;
    private final BitMatrix matrix;

    public b_2(BitMatrix matrix) {
        this.matrix = matrix;
        this.b = matrix.getWidth();
        this.c = matrix.getHeight();
    }

    public boolean b(int x, int y) {
        return matrix.get(x, y);
    }
}

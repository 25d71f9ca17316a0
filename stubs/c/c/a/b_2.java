// Stand-in for the app's minified scanner BarcodeResult (c.c.a.b_2): a is the decoded result.
package c.c.a;

import c.b.a.r;

/**
 * Holds only the result; the library's BarcodeResult also keeps the source frame.
 */
public class b_2 {
    public final r a;

    public b_2(r result) {
        this.a = result;
    }
}

// Stand-in for the app's minified ZXing WriterException (c.b.a.v).
package c.b.a;

public class v extends Exception {
    /**
     * Only a cause constructor, unlike WriterException, which also takes a message.
     */
    public v(Throwable cause) {
        super(cause);
    }
}

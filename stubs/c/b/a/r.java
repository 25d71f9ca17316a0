// Stand-in for the app's minified ZXing Result (the decoded barcode): a holds its text.
package c.b.a;

public class r {
    public final String a;

    public r(String text) {
        this.a = text;
    }
}

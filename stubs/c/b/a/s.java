// Stand-in for the app's minified ZXing ResultPoint (c.b.a.s); no caller reads its members.
package c.b.a;

/**
 * Empty, unlike ZXing's ResultPoint, which holds x and y.
 */
public class s {
}

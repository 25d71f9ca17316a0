// Stand-in for the app's minified scanner BarcodeCallback (c.c.a.a_2).
package c.c.a;

import java.util.List;

import c.b.a.s;

public interface a_2 {
    void a(b_2 result);

    void b(List<s> resultPoints);
}

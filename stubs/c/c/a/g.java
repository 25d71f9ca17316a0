// Stand-in for the app's minified scanner view (c.c.a.g), the DecoratedBarcodeView a layout holds.
package c.c.a;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class g extends DecoratedBarcodeView {
    public g(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

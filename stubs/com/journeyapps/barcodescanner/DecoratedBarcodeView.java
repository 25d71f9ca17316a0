// Stand-in for the scanner library's DecoratedBarcodeView with its minified members: a FrameLayout
// holding the BarcodeView b.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

import c.b.a.s;
import c.c.a.a_2;
import c.c.a.b_2;

public class DecoratedBarcodeView extends FrameLayout {
    public BarcodeView b = new BarcodeView();

    /**
     * This stub's constructor only passes attrs to FrameLayout; the library's also inflates its
     * layout and reads scanner attributes.
     */
    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Passes results on to the callback it wraps. */
    public class WrappedCallback implements a_2 {
        public final a_2 delegate;

        public WrappedCallback(a_2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void a(b_2 result) {
            delegate.a(result);
        }

        @Override
        public void b(List<s> resultPoints) {
            delegate.b(resultPoints);
        }
    }
}

// Stand-in for the app's minified scanner CaptureManager (c.c.a.f): j puts the first scanned text
// on the screen's intent and sets it as the activity's result; d() pauses and e() resumes the view.
package c.c.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import c.b.a.s;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class f {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    public final Activity activity;
    public final DecoratedBarcodeView b_4;
    public Intent intent;

    public a_2 j = new a_2() {
        @Override
        public void a(b_2 result) {
            // Sets the result but never finishes the activity, unlike CaptureManager, which then
            // closes it.
            intent.putExtra(SCAN_RESULT, result.a.a);
            activity.setResult(Activity.RESULT_OK, intent);
        }

        @Override
        public void b(List<s> resultPoints) {
        }
    };

    public f(Activity activity, g view) {
        this.activity = activity;
        this.b_4 = view;
    }

    public void c(Intent intent, Bundle savedInstanceState) {
        this.intent = intent;
    }

    public void d() {
        b_4.b.pause();
    }

    public void e() {
        b_4.b.resume();
    }
}

// Stand-in for the app's minified AppCompatActivity base (b.b.k.h): a plain Activity.
package b.b.k;

import android.app.Activity;

public class h extends Activity {
}

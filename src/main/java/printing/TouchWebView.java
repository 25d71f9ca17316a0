/*
 * Records where each touch began, in screen coordinates, for callers to read back.
 */
package printing;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchWebView extends WebView {
    public TouchWebView(Context context) {
        super(context);
    }
    public int[] lastTouch=new int[2];
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN updates the position, and every event still reaches the WebView.
        if(event.getAction()== MotionEvent.ACTION_DOWN){
            lastTouch[0] = (int) event.getRawX();
            lastTouch[1] = (int) event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }
    /** * 获取上次触摸的位置 */
    public int[] getTouchLocation(){
        // Returns the live array, which later touches overwrite.
        return lastTouch;
    }

}

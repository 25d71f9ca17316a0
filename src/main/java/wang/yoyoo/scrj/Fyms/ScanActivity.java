/*
 * Scan screen: onCreate hands the launching intent and saved state to a capture helper and puts a
 * single-decode callback on the helper's view. It then switches the layout's scan view to
 * continuous decoding that reports to scanCallback. Each non-empty result becomes the button label
 * and gets a fresh RecordClickListener. Pause and resume are passed on to the capture helper.
 */
package wang.yoyoo.scrj.Fyms;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import b.b.k.h;

import c.b.a.s;
import c.c.a.f;
import c.c.a.g;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import wang.yoyoo.scrj.R;

public class ScanActivity extends h {

    public Button btn;
    public f capture;
    public g surfaceView;

    @Override
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        btn = findViewById(R.id.btn_scan);
        btn.setText("點擊掃描");

        surfaceView = findViewById(R.id.surfaceView);

        capture = new f(this, surfaceView);
        // The helper gets the intent and saved state here, before its view and callback are read
        // from it below.
        capture.c(getIntent(), savedInstanceState);
        // capture 的单次扫描
        DecoratedBarcodeView captureView = capture.b_4;
        c.c.a.a_2 captureCallback = capture.j;
        BarcodeView singleView = captureView.b;
        DecoratedBarcodeView.WrappedCallback singleCallback = captureView.new WrappedCallback(captureCallback);
        singleView.C = BarcodeView.DecodeMode.SINGLE;
        singleView.D = singleCallback;
        singleView.j();

        // 连续扫描，结果交给 scanCallback. It is set after capture's single scan on the same view,
        // which it replaces.
        c.c.a.a_2 callback = this.scanCallback;
        BarcodeView continuousView = surfaceView.b;
        DecoratedBarcodeView.WrappedCallback continuousCallback = surfaceView.new WrappedCallback(callback);
        continuousView.C = BarcodeView.DecodeMode.CONTINUOUS;
        continuousView.D = continuousCallback;
        continuousView.j();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.d();
    }

    @Override
    public void onResume() {
        super.onResume();

        capture.e();
    }

    /**
     * Built when the activity is constructed, so it is already set when onCreate reads it, even
     * though it is declared below.
     */
    public c.c.a.a_2 scanCallback = new c.c.a.a_2() {
        @Override
        public void a(c.c.a.b_2 result) {
            /**
             * 显示在界面上面
             */
            String resultString = result.a.a;
            // Null or empty results leave the label and the listener as they were.
            if (resultString !=null && resultString
                    .length() > 0){
                btn.setText(resultString);
                btn.setOnClickListener(new RecordClickListener());
            }
        }

        @Override
        public void b(List<s> resultPoints) {
        }
    };

    /**
     * Two-step click: the first click relabels the button "record", and a click while it reads
     * "record" calls finishActivity(5). A new scan result puts a result text back on the label.
     */
    public class RecordClickListener implements View.OnClickListener {

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
               if(btn.getText().equals("record")){
                   finishActivity(5);
               }else btn.setText("record");
        }

    }
}

/*
 * Prints a JSON array of entries through MainActivity1's shared jsBridge after a header with the
 * entry count. Each entry prints msg0 when it is longer than two characters, then msg; a
 * successful msg print with a positive id fetches the printed URL with its tno. Any exception ends
 * the run and skips the remaining entries.
 */
package printing;

import org.json.JSONArray;
import org.json.JSONObject;

import wang.yoyoo.scrj.Fyms.MainActivity1;

public class PrintTask implements Runnable {
    public final MainActivity1 activity;
    public final String json;

    public PrintTask(MainActivity1 activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONArray data = new JSONArray(this.json);
            int len = data.length();
            if (len > 0) {
                int id = data.getJSONObject(0).getInt("id");
                // Three entries whose first id is 5 print a count of 3; the same entries with a
                // first id of 0 print 0.
                MainActivity1.jsBridge.printText(2,1,"----------------\n本次共打印 "+(id==0?0:len)+" 单\n");
                for (int i = 0; i < len; i++) {
                    JSONObject d = data.getJSONObject(i);
                    if(d.getString("msg0").length()>2) {
                        MainActivity1.jsBridge.printText(d.getInt("size0"), d.getInt("align0"), d.getString("msg0") + "\n");
                    }
                    if (MainActivity1.jsBridge.printText(d.getInt("size"), d.getInt("align"), d.getString("msg") + "\n") && d.getInt("id") > 0) {
                        MainActivity1.fetchAndPrintText(this.activity, "https://shop.example/printed?tno=" + d.getString("tno"));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

// Stand-in for a third-party SDK hook the activity calls at start: it does nothing.
package top.niunaijun.pushnews;

import android.app.Activity;

public class Newsoogm {
    public static void supoortsystem(Activity activity) {
    }
}

// Stand-in for the Cocos engine's GlobalObject: holds the engine's running activity.
package com.cocos.lib;

import android.app.Activity;

public class GlobalObject {
    private static Activity activity = null;

    public static void setActivity(Activity activity) {
        GlobalObject.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}

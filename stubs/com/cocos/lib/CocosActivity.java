// Stand-in for the Cocos engine's activity base class: the activity that starts becomes
// GlobalObject's activity. It runs no engine and draws nothing.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalObject.setActivity(this);
    }
}

/*
 * Starts the engine activity, then passes its creation and permission-result callbacks to each SDK
 * helper in the sdks array, in array order.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.game.utils.ApplicationUtil;
import com.game.utils.FireBaseUtil;
import com.game.utils.SDKInterface;

/** The launcher activity: starts the engine and hands lifecycle events to the SDK helpers. */
public class AppActivity extends CocosActivity {
    private final SDKInterface[] sdks = {new ApplicationUtil(), new FireBaseUtil()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the base class has made this GlobalObject's activity
        // before any helper's init runs.
        super.onCreate(savedInstanceState);
        for (SDKInterface sdk : sdks) {
            sdk.init(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (SDKInterface sdk : sdks) {
            sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

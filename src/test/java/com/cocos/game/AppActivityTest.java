/*
 * Robolectric test that starting AppActivity makes it GlobalObject's activity and lets
 * ApplicationUtil report the device ID, version and app name from the test app's settings.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.provider.Settings;

import com.cocos.lib.GlobalObject;
import com.game.utils.ApplicationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startMakesTheActivityCurrentAndFillsAppFacts() {
        // Fixes ANDROID_ID before the activity is built, so the device ID checked below has a
        // known input.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, GlobalObject.getActivity());
        assertEquals("258e4cf03c9cb34c739e6ae84ad56c52", ApplicationUtil.getDeviceId());
        assertEquals("1.0.0", ApplicationUtil.getAppVersion());
        assertEquals("Game", ApplicationUtil.getAppName());
    }
}

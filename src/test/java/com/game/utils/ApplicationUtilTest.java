/*
 * Robolectric tests for ApplicationUtil's static helpers, each first starting AppActivity through
 * start() so the helpers run with a live activity. They cover device-ID fallback, orientation, the
 * advertising ID across threads, clipboard reading, file and folder deletion, and config values
 * from the manifest and build.
 */
package com.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilTest {
    /**
     * Builds AppActivity through its lifecycle up to resume, which runs each SDK helper's init.
     */
    private static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void deviceIdFallsBackToPseudoIdForMissingOrFixedAndroidId() {
        // Loops over a null ANDROID_ID and a second fixed value; for each, the device ID must be
        // the MD5 of the 15-character pseudo ID followed by the package name.
        for (String androidId : new String[]{null, "9774d56d682e549c"}) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, androidId);
            start();
            assertEquals(15, ApplicationUtil.getPseudoID().length());
            assertEquals(ApplicationUtil.getMD5(ApplicationUtil.getPseudoID() + "com.cocos.game"),
                    ApplicationUtil.getDeviceId());
        }
        assertEquals("com.cocos.game", ApplicationUtil.getPackage());
    }

    @Test
    public void setOrientationPicksPortraitOnlyForV() {
        AppActivity activity = start();
        ApplicationUtil.setOrientation("V");
        // H, not V, must yield sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        ApplicationUtil.setOrientation("H");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void advertisingIdIsKeptOffTheMainThreadAndEmptyOnIt() throws Exception {
        start();
        // Two background threads must both get the same UUID-shaped ID, while a call on the main
        // thread, where the advertising client throws, must return an empty string.
        FutureTask<String> first = new FutureTask<>(ApplicationUtil::getGPS_ADID);
        FutureTask<String> second = new FutureTask<>(ApplicationUtil::getGPS_ADID);
        new Thread(first).start();
        new Thread(second).start();
        // UUID.fromString throws if the value is not in UUID form, which fails the test.
        UUID.fromString(first.get());
        assertEquals(first.get(), second.get());
        assertEquals("", ApplicationUtil.getGPS_ADID());
    }

    @Test
    public void clipboardGivesTheFirstItemsTextOrEmpty() {
        AppActivity activity = start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", ApplicationUtil.getClipboardText());
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied code"));
        assertEquals("copied code", ApplicationUtil.getClipboardText());
        // An intent clip carries no text, so this case must also read as empty.
        clipboard.setPrimaryClip(ClipData.newIntent("label", new Intent()));
        assertEquals("", ApplicationUtil.getClipboardText());
    }

    @Test
    public void deletingRemovesAFileOrAWholeTreeAndRefusesAMissingPath() throws Exception {
        File root = new File(start().getCacheDir(), "tree");
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "leaf.txt").createNewFile());
        File single = new File(root, "single.txt");
        assertTrue(single.createNewFile());

        // deleteFile must refuse a non-empty directory; DeleteFolder then handles both a single
        // file and the whole nested tree.
        assertFalse(ApplicationUtil.deleteFile(root.getPath()));
        assertTrue(ApplicationUtil.DeleteFolder(single.getPath()));
        assertFalse(single.exists());
        assertTrue(ApplicationUtil.DeleteFolder(root.getPath()));
        assertFalse(root.exists());
        // Once root is gone, both deletion methods return false.
        assertFalse(ApplicationUtil.DeleteFolder(root.getPath()));
        assertFalse(ApplicationUtil.deleteDirectory(root.getPath()));
    }

    @Test
    public void configFactsComeFromTheManifestAndBuild() {
        start();
        assertEquals("bugly-app-id-placeholder", ApplicationUtil.getBuglyID());
        assertEquals("1000", ApplicationUtil.getChanel());
        assertFalse(ApplicationUtil.getObfuscation());
        assertEquals(1, ApplicationUtil.getCoreVersion());
    }
}

// Stand-in for the advertising-ID client of Google Play services, which no machine here has.
// It keeps one random ID for the device and, like the real client, refuses the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    private static String deviceAdvertisingId = null;

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (deviceAdvertisingId == null) {
            deviceAdvertisingId = UUID.randomUUID().toString();
        }
        return new Info(deviceAdvertisingId);
    }
}

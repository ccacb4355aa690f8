// Stand-in for the Adjust SDK (an ad-attribution service, which cannot run here), in Java as the
// real one is, so that getAttribution() is nullable to the app as it is there: onCreate(config)
// makes this install's attribution (an adid made once and kept, tracker "Organic") and reports it
// to the config's listener; getAttribution() returns it (null before onCreate); getGoogleAdId
// calls back with this install's ad id (made once and kept).
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public final class Adjust {
    private static AdjustAttribution attribution;

    public static void onCreate(AdjustConfig config) {
        attribution = new AdjustAttribution(keptId(config.context, "adid"), "Organic");
        // The listener runs at once, inside onCreate, in this stub, whereas the real SDK reports
        // attribution later, after its server answers.
        if (config.attributionListener != null) {
            config.attributionListener.onAttributionChanged(attribution);
        }
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        listener.onGoogleAdIdRead(keptId(context, "gps_adid"));
    }

    private static String keptId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("adjust_stub", Context.MODE_PRIVATE);
        if (!prefs.contains(key)) {
            prefs.edit().putString(key, UUID.randomUUID().toString()).apply();
        }
        return prefs.getString(key, null);
    }
}

// Stand-in for TapDB (an analytics service, not rebuilt): keeps and logs the calls it is given.
package com.tapdb.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapDB {
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static void keep(String event) {
        Log.d("TapDB", event);
        EVENTS.add(event);
    }

    public static void init(Context context, String appId, String channel, String version) {
        keep("init " + appId + " " + channel);
    }

    public static void onResume(Context context) {
        keep("onResume");
    }

    public static void onStop(Context context) {
        keep("onStop");
    }

    public static void setUser(String userId) {
        keep("setUser " + userId);
    }

    public static void onCharge(String orderId, String product, long amount, String currency, String payment) {
        // The product argument is left out of the kept record, whereas TapDB's own onCharge
        // reports it.
        keep("onCharge " + orderId + " " + amount + " " + currency + " " + payment);
    }

    public static List<String> getEvents() {
        return EVENTS;
    }
}

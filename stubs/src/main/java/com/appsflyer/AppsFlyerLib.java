// Stand-in for the AppsFlyer SDK (an ad attribution service, not rebuilt): keeps and logs the
// events it is given, as "name {values}", once tracking has started.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private String devKey;
    private boolean tracking;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is ignored here; AppsFlyer reports conversion data to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void startTracking(Context context) {
        tracking = devKey != null;
        Log.d("AppsFlyer", "startTracking " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + eventValues;
        Log.d("AppsFlyer", event);
        events.add(event);
    }

    public boolean isTracking() {
        return tracking;
    }

    public List<String> getEvents() {
        return events;
    }
}

/*
 * Application subclass that reads the YD_AF_ID meta-data value at process start and, when it is
 * non-empty, starts AppsFlyer attribution using that value as the dev key. The conversion listener
 * only writes the received conversion and attribution data, or the error messages, to the log
 * under the huiwanSDK tag.
 */
package com.dalrivia.sdk.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalrivia.sdk.utils.Utils;

import java.util.Map;

public class DZWApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An absent or empty meta-data value skips AppsFlyer entirely and only logs a message, so
        // no tracking starts in that case.
        if (!TextUtils.isEmpty(Utils.getMetaData(this, "YD_AF_ID"))) {
            Log.d("huiwanSDK", "YD_AF_ID: " + Utils.getMetaData(this, "YD_AF_ID"));
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {

                    for (String attrName : conversionData.keySet())
                        Log.d("huiwanSDK", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d("huiwanSDK", "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {

                    for (String attrName : attributionData.keySet())
                        Log.d("huiwanSDK", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d("huiwanSDK", "error onAttributionFailure : " + errorMessage);
                }
            };
            // init registers the key and listener and has to come before startTracking, which
            // starts tracking for this application.
            AppsFlyerLib.getInstance().init(Utils.getMetaData(this, "YD_AF_ID"), conversionListener, getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(this);
        } else {
            Log.d("huiwanSDK", "未获取到YD_AF_ID！！！");
        }
    }

}

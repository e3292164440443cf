// Stand-in for the AppsFlyer SDK (an ad attribution service, not rebuilt): only what the SDK calls.
package com.appsflyer;

public class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String PURCHASE = "af_purchase";
}

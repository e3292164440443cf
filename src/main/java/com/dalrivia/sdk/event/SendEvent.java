/*
 * Sends analytics events from static, stateless helpers to three SDKs. Login, registration,
 * purchase and custom events go to AppsFlyer, registration goes to Facebook App Events, and login
 * and charges go to TapDB. Both purchase helpers read the currency from the COIN_TYPE meta-data
 * through Utils.getMetaData and fall back to an empty string.
 */
package com.dalrivia.sdk.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.dalrivia.sdk.utils.LogUtil;
import com.dalrivia.sdk.utils.Utils;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.tapdb.sdk.TapDB;

import java.util.HashMap;
import java.util.Map;

public class SendEvent {
    /**
     * 登录事件上报
     *
     * @param af_customer_user_id 用户id
     */
    public static void loginEvent(Context mContext, String af_customer_user_id) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, af_customer_user_id);
        // Passes the application context rather than the given one to AppsFlyer.
        AppsFlyerLib.getInstance().trackEvent(mContext.getApplicationContext(),
                AFInAppEventType.LOGIN,
                eventValue);
    }

    /**
     * 注册事件上报
     *
     * @param af_customer_user_id 用户id
     */
    public static void registerEvent(Context mContext, String af_customer_user_id) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, af_customer_user_id);
        AppsFlyerLib.getInstance().trackEvent(mContext.getApplicationContext(),
                AFInAppEventType.COMPLETE_REGISTRATION,
                eventValue);
    }

    /**
     * 支付事件上报
     *
     * @param af_content_id 充值产品id
     * @param revenue       充值金额
     */
    public static void purchaseEvent(Context mContext, String af_content_id, String revenue) {
        LogUtil.d("apps支付上报:"+ revenue);
        // Stays empty when the COIN_TYPE meta-data is missing or empty. getMetaData is called a
        // second time only to fetch a value already known to be non-empty.
        String currency = "";
        if (!TextUtils.isEmpty(Utils.getMetaData(mContext, "COIN_TYPE"))) {
            currency = Utils.getMetaData(mContext, "COIN_TYPE");
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, af_content_id);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        // The revenue string is passed to AppsFlyer unchanged, with no parsing.
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        AppsFlyerLib.getInstance().trackEvent(mContext.getApplicationContext(),
                AFInAppEventType.PURCHASE,
                eventValue);
    }

    /**
     * 自定义事件上报
     *
     * @param type 事件名称
     */
    public static void customEvent(Context mContext, String type) {
        LogUtil.d("type:" + type);
        // The map is empty, so the event carries only its name.
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(mContext.getApplicationContext(),
                type,
                eventValue);
    }


    /**
     * Facebook注册事件上报
     *
     * @param type 注册方式
     */
    public static void fbRegistrationEvent(Context mContext, String type) {
        // A new logger is created on each call, bound to whatever context the caller passes.
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        Bundle b = new Bundle();
        b.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, type);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, b);
    }

    /**
     * taptap登录事件上报
     *
     * @param uid 用户id
     */
    public static void tabLoginEvent(String uid) {
        Log.d("dzw", "tap登录userid：" + uid);
        // Needs no Context. It only sets the TapDB user id.
        TapDB.setUser(uid);
    }

    /**
     * taptap支付事件上报
     *
     * @param orderID 订单id
     * @param revenue 充值金额
     */
    public static void tabPurchaseEvent(Context mContext, String orderID, String revenue) {
        LogUtil.d("tap支付上报:"+ revenue);
        // Converts the amount to hundredths with rounding. For example, "4.99" times 100 gives
        // 499.00000000000006, which rounds to 499. A null revenue throws NullPointerException, and
        // a non-numeric one throws NumberFormatException, before anything is reported.
        long total =Math.round(Double.parseDouble(revenue)*100);
        String currency = "";
        if (!TextUtils.isEmpty(Utils.getMetaData(mContext, "COIN_TYPE"))) {
            currency = Utils.getMetaData(mContext, "COIN_TYPE");
        }
        // Sends an empty second argument and the fixed payment label "google".
        TapDB.onCharge(orderID, "",total ,currency,"google");
    }
    
}

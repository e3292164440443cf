/*
 * Builds the parameter map for each server call of the SDK and passes it to
 * WebApi.startThreadRequest, along with an action constant, the caller's listener and the jiemo
 * string, returning the ApiAsyncTask that call gives back. One shared instance, reached through
 * get(), holds a single DeviceInfo. The first method to run creates it from its Context, and every
 * later call reuses it. Most requests share a common header of appid, ver, device, udid,
 * sdkversion, pkversion and a millisecond requestid. Session-bound calls also add values read from
 * AppConfig's static fields at the moment of the call.
 */
package com.dalrivia.sdk.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.config.WebApi;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.pay.PurchaseDomain;
import com.dalrivia.sdk.utils.DeviceInfo;
import com.dalrivia.sdk.utils.LogUtil;
import com.dalrivia.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RequestContent {
    /**
     * Created by the first method that runs while this is null, using that call's Context. Later
     * calls ignore their own Context here, so device values always come from whichever Context
     * arrived first.
     */
    DeviceInfo deviceInfo;

    private static int DEVICE = 1;  // 1 = android

    /**
     * The single shared instance; get() creates it once and never replaces it.
     */
    private static RequestContent instance;

    private RequestContent() {
    }

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static RequestContent get() {
        if (instance == null) {
            instance = new RequestContent();
        }
        return instance;
    }

    /**
     * Sends the init request. Only this method reports the full device profile from DeviceInfo:
     * IMEI, serial, IMSI, MAC, phone number, screen, model and system details. It reads nothing
     * from AppConfig, so it depends on no session values.
     */
    public ApiAsyncTask startInit(Context context, int appid, String jiemo, String ver,
                                  ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        // Each value is made a String by prefixing "", so an int appid of 1001 becomes "1001" and
        // a null getter result becomes the text "null" rather than a null entry.
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("imei", "" + deviceInfo.getImei());
        params.put("screen", "" + deviceInfo.getDeviceScreen());
        params.put("serial", "" + deviceInfo.getSerialId());
        params.put("mobile", "" + deviceInfo.getNativePhoneNumber());
        params.put("systeminfo", "" + deviceInfo.getSystemInfo());
        params.put("systemid", "" + deviceInfo.getSystemId());
        // requestid is the current wall-clock time in milliseconds as text, so two calls made in
        // the same millisecond send the same id.
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sysversion", "" + deviceInfo.getSystemVer());
        // sdkversion is the fixed text "1.0" in every request that sends it.
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" + deviceInfo.getAppVersion());
        params.put("model", "" + deviceInfo.getModel());
        params.put("imsi", "" + ( deviceInfo.getImsi()));
        params.put("mac", "" + deviceInfo.getMac());
        // idfa, idfv and ua are always sent as empty strings, and the three flags below always as
        // the constant "1".
        params.put("idfa", "" + "");
        params.put("idfv", "" + "");
        params.put("iscrack", "" + "1");
        params.put("ua", "" + "");
        params.put("toutiao_report", "" + "1");
        params.put("reyun_report", "" + "1");
        // Returns the task created by WebApi.startThreadRequest; the listener receives the outcome
        // and jiemo is passed through untouched.
        return WebApi.startThreadRequest(
                WebApi.ACTION_INIT,
                apiRequestListener, params, jiemo);
    }

    /**
     * Asks for the update action with the common header and the current session values; unlike
     * init it sends no udid.
     */
    public ApiAsyncTask startUpdateApp(Context context, int appid, String jiemo, String ver,
                                       ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" + deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        // Session values are read from AppConfig at call time, so a call made before they are set
        // sends whatever those fields hold then.
        params.put("sessid", "" + AppConfig.Sessid);
        // Here the token is stored without the "" prefix, so a null AppConfig.Token goes into the
        // map as null rather than as the text "null".
        params.put("token",  AppConfig.Token);
        return WebApi.startThreadRequest(
                WebApi.ACTION_UPDATE,
                apiRequestListener, params, jiemo);
    }

    /**
     * Requests a verification SMS for the given mobile number; type is forwarded as text and is
     * not checked by this method.
     */
    public ApiAsyncTask startRequestSMS(Context context, int appid, String jiemo, String ver,String mobile,String type,
                                        ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" + deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("token", ""+ AppConfig.Token);
        params.put("mobile", ""+ mobile);
        params.put("type", ""+ type);
        return WebApi.startThreadRequest(
                WebApi.ACTION_SMS,
                apiRequestListener, params, jiemo);
    }

    /**
     * Registers an account with user name, password, verification code and visitor flag. All are
     * converted with the "" prefix, so a null argument is sent as "null".
     */
    public ApiAsyncTask startRegister(Context context, int appid, String jiemo, String ver, String uname,String password,String verifycode,String visitor,
                                      ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" + deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("token", "" +  AppConfig.Token);
        params.put("uname", "" + uname);
        params.put("password", "" + password);
        params.put("verifycode", "" + verifycode);
        params.put("visitor", "" + visitor);

        return WebApi.startThreadRequest(
                WebApi.ACTION_REGISTER,
                apiRequestListener, params, jiemo);
    }

    /**
     * Uses the same ACTION_REGISTER action as startRegister, but identifies the account by a
     * third-party id and adds the language from AppConfig.lang.
     */
    public ApiAsyncTask startThirdRegister(Context context, int appid, String jiemo, String ver, String tinfo,int rltype,
                                      ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" + deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("token", "" +  AppConfig.Token);
        params.put("_l",AppConfig.lang);
        // rltype 1 sends tinfo as fbid with rltype "facebook", and 2 sends it as ggid with
        // "google". Any other value adds neither key, so the request goes out with only the common
        // and session fields.
        if (rltype==1){
            params.put("rltype", "facebook");
            params.put("fbid", tinfo);
        }else  if (rltype==2){
            params.put("rltype", "google");
            params.put("ggid", tinfo);
        }
        // Logs only the key set, so the third-party id value itself does not appear in this log
        // line.
        Log.d("dzw","params:"+params.keySet());
        return WebApi.startThreadRequest(
                WebApi.ACTION_REGISTER,
                apiRequestListener, params, jiemo);
    }

    /**
     * Logs in with user name and password plus the session values. _l is put without conversion,
     * so a null AppConfig.lang stays null in the map.
     */
    public ApiAsyncTask startLogon(Context context, int appid, String jiemo, String ver, String uname, String password,
                                   ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" + deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("token", "" + AppConfig.Token);
        params.put("uname", "" + uname);
        params.put("password", "" + password);
        params.put("_l",AppConfig.lang);
        return WebApi.startThreadRequest(
                WebApi.ACTION_LOGON,
                apiRequestListener, params, jiemo);
    }

    /**
     * Sends only the common header and session values; this pay action takes no caller data beyond
     * appid and ver.
     */
    public ApiAsyncTask startGetPay(Context context, int appid, String jiemo, String ver,
                                    ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" +  deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("token", "" + AppConfig.Token);
        return WebApi.startThreadRequest(
                WebApi.ACTION_GETPAY,
                apiRequestListener, params, jiemo);
    }

    /**
     * Sends a payment order: the common header and session values, then the order and role fields.
     * Each field is converted with the "" prefix, so an empty argument stays empty and a null one
     * becomes "null".
     */
    public ApiAsyncTask startCenterToPay(Context context, int appid, String jiemo, String ver, 
                                         String uid,String amount,String paytarget,String paychar,String pwd,String billno,String extrainfo,String subject,
                                         String serverid,String istest,String rolename,String rolelevel,String roleid,
                                   ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" +  deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("token", "" + AppConfig.Token);
        params.put("uid", "" + uid);
        params.put("amount", ""+ amount);
        params.put("paytarget", "" + paytarget);
        params.put("paychar", "" + paychar);
        params.put("pwd", "" + pwd);
        params.put("billno", "" + billno);
        params.put("extrainfo", "" + extrainfo);
        params.put("subject", "" + subject);
        params.put("serverid", "" + serverid);
        params.put("istest", "" + istest);
        params.put("rolename", "" + rolename);
        params.put("rolelevel", "" + rolelevel);
        params.put("roleid", "" + roleid);
        return WebApi.startThreadRequest(
                WebApi.ACTION_CENTERTOPAY,
                apiRequestListener, params, jiemo);
    }

    /**
     * Sends the same fields as startGetPay to the logout action; AppConfig.Sessid and Token are
     * only read here, not cleared.
     */
    public ApiAsyncTask startLoginout(Context context, int appid, String jiemo, String ver,
                                    ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" + deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("token", "" +  AppConfig.Token);
        return WebApi.startThreadRequest(
                WebApi.ACTION_LOGINOUT,
                apiRequestListener, params, jiemo);
    }

    /**
     * Requests a password reset for a mobile number with its verification code, together with the
     * common header and session values.
     */
    public ApiAsyncTask startResetPwd(Context context, int appid, String jiemo, String ver, String mobile,String verifycode,
                                      ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("sdkversion", "" + "1.0");
        params.put("pkversion", "" + deviceInfo.getAppVersion());
        params.put("requestid", "" + System.currentTimeMillis());
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("token", "" + AppConfig.Token);
        params.put("mobile", "" + mobile);
        params.put("verifycode", "" + verifycode);
        return WebApi.startThreadRequest(
                WebApi.ACTION_RESETPWD,
                apiRequestListener, params, jiemo);
    }

    /**
     * Reports server and role details for a user. Unlike most calls it sends no sdkversion,
     * pkversion, requestid or token, and it includes idfa as an empty string.
     */
    public ApiAsyncTask startRoleinfo(Context context, int appid, String jiemo, String ver, 
                                      String uid,
                                      String serverId,
                                      String serverName,
                                      String roleId,
                                      String roleName,
                                      String roleLevel,
                                      ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("ver", "" + ver);
        params.put("device", "" + DEVICE);
        params.put("udid", "" + deviceInfo.getUuid());
        params.put("serverid", "" + serverId);
        params.put("servername", "" + serverName);
        params.put("roleid", "" + roleId);
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("uid", "" + uid);
        params.put("idfa", "" + "");

        params.put("rolename", "" + roleName);
        params.put("rolelevel", "" + roleLevel);
        return WebApi.startThreadRequest(
                WebApi.ACTION_ROLEINFO,
                apiRequestListener, params, jiemo);
    }

    /**
     * Submits name and ID card number exactly as given, without the "" prefix, so null arguments
     * stay null in the map. uid comes from AppConfig.uid rather than a parameter, and no ver,
     * device or udid is sent.
     */
    public ApiAsyncTask startRealName(Context context, int appid, String jiemo,String name,String idCard,
                                      ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("name", name);
        params.put("id_card", idCard);
        params.put("token", "" + AppConfig.Token);
        params.put("sessid", "" + AppConfig.Sessid);
        params.put("uid", "" + AppConfig.uid);
        return WebApi.startThreadRequest(
                WebApi.ACTION_REALNAME,
                apiRequestListener, params, jiemo);
    }
    

    /**
     * Asks the server about one order under the key order_id, with the session values;
     * googleCheckOrder uses orderid instead.
     */
    public ApiAsyncTask startCheckOrder(Context context, int appid, String jiemo,String orderId,
                                      ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("order_id", orderId);
        params.put("token", "" + AppConfig.Token);
        params.put("sessid", "" + AppConfig.Sessid);
        return WebApi.startThreadRequest(
                WebApi.ACTION_CHECK_ORDER,
                apiRequestListener, params, jiemo);
    }

    /**
     * Sends a Google purchase for server-side checking: the order id, AppConfig.uid, and the
     * original JSON and signature taken from the PurchaseDomain.
     */
    public ApiAsyncTask googleCheckOrder(Context context, int appid, String jiemo,String orderId,PurchaseDomain domain,
                                        ApiRequestListener apiRequestListener) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "" + appid);
        params.put("uid", "" + AppConfig.uid);
        params.put("orderid", orderId);
        params.put("mOriginalJson", domain.getOriginalJson());
        params.put("mSignature", domain.getSignature());
          // IS_PAY_TEST and COIN_TYPE come from the app's manifest meta-data. If either is null or
          // empty, a SecurityException is thrown before any request starts, so the caller gets no
          // task and the listener is never called.
          String is_test   = Utils.getMetaData(context,"IS_PAY_TEST");
        if (TextUtils.isEmpty(is_test))
        throw new SecurityException("====Manifest未填写IS_PAY_TEST值(1为测试订单，0为正式订单)=======");  // 1测试订单 0正式订单

        String currency   =  Utils.getMetaData(context,"COIN_TYPE");
        if (TextUtils.isEmpty(currency))
            throw new SecurityException("====Manifest未填写COIN_TYPE值=======");
        // Both manifest strings are forwarded unchanged; the method does not check that is_test is
        // 0 or 1 or what form the currency takes.
        params.put("is_test", is_test);
        params.put("currency", currency);
        // Logs the whole map, including the purchase JSON and signature, before the request
        // starts.
        LogUtil.d("googleCheckOrder:"+params.toString());
        return WebApi.startThreadRequest(
                WebApi.ACTION_GOOGLE_CHECK,
                apiRequestListener, params, jiemo);
    }
}

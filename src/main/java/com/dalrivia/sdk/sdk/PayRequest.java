/*
 * Keeps payment parameters in one lazily created shared instance and sends two payment requests
 * with them. handleData must be called first, because both request methods read only the stored
 * fields. initRequest fetches the pay configuration and posts code 6 with the PayConfig or 7 with
 * a message. CenterToPayRequest creates an order and posts 101 for the "google" channel, 8 for
 * paytarget "5", 18 for anything else, and 9 on failure. The two successful order branches also
 * record the bill number in AppConfig.order_id.
 */
package com.dalrivia.sdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalrivia.sdk.R;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.PayConfig;
import com.dalrivia.sdk.model.PayMsg;
import com.dalrivia.sdk.utils.LogUtil;
import com.dalrivia.sdk.utils.Utils;

public class PayRequest {
    /**
     * Created on the first get() and then shared by every caller, so each handleData call replaces
     * the previous caller's values, handler included.
     */
    private static  PayRequest instance = null;
    private Context context;
    private int appId;
    private String appKey = "";
    private String pt = "";
    private String serverId = "";
    private String billNo = "";
    private String paytarget;
    private String amount = "";
    private String extraInfo = "";
    private String subject = "";
    private String uid = "";
    private String paychar;
    private String isTest = "";
    private String onlyPay = "";
    private String cardType = ""; //充值卡类型
    private String rolename;
    private String roleid;
    private String level;
    private String ver;
    private String pw;
    private Handler handler;

    private PayRequest(){ }
    public static PayRequest get(){
        if(instance == null) {
            instance = new PayRequest();
        }
        return instance;
    }

    /**
     * Overwrites the stored request fields, including the handler that later receives the result
     * codes.
     */
    public void handleData(Context _context,int _appId,String _appKey,String _ver,String _billno
            ,String _uid,String _amount,String _paytarget
            ,String _paychar,String _serverId,String _extrainfo,String _subject,String _istest
            ,String _roleName,String _level,String _pt,String _roleid,String _password,Handler _handler) {
        this.context = _context;
        this.appId = _appId;
        this.ver = _ver;
        this.appKey = _appKey;
        this.paytarget = _paytarget;
        this.serverId = _serverId;
        this.billNo = _billno;
        this.amount = _amount;
        this.paychar = _paychar;
        this.extraInfo = _extrainfo;
        this.subject = _subject;
        this.uid = _uid;
        this.isTest = _istest;
        this.handler = _handler;
        this.rolename = _roleName;
        this.level = _level;
        this.roleid = _roleid;
        this.pw = _password;
    }

    public static void sendData(int what,Object content,Handler handler){
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = content;
        message.sendToTarget();
    }

    /**
     * Uses only context, appId, appKey, ver and handler from the stored state. Any message text is
     * prefixed with "", so a null message arrives as the text "null".
     */
    public void initRequest(final ApiAsyncTask apiAsyncTask ){
        RequestContent.get()
                .startGetPay(context, appId, appKey,ver, new ApiRequestListener() {
            @Override
            public void onSuccess(Object content) {
                    PayConfig pay = (PayConfig) content;
                    if (pay.isResult()) {
                        sendData(6, content, handler);
                    } else {
                        sendData(7, "" + pay.getMsg(), handler);
                    }
            }
            @Override
            public void onError(int error) {

                sendData(7, Utils.getStr(context, R.string.fh_failed_connect), handler);
            }
        });
    }

    /**
     * The first matching rule decides the code. For example, paychar "google" with paytarget "5"
     * gives 101, while paychar "alipay" with paytarget "5" gives 8. "google".equals tolerates a
     * null paychar, but for any other channel paytarget is dereferenced and must not be null.
     */
    public void CenterToPayRequest(final ApiAsyncTask apiAsyncTask ){
        RequestContent.get().startCenterToPay(context,appId
                ,appKey,ver,uid,amount,paytarget,paychar,pw,billNo,extraInfo,subject
                ,serverId,isTest,rolename,level,roleid, new ApiRequestListener() {
            @Override
            public void onSuccess(Object content) {
                if("google".equals(paychar)){
                    PayMsg pay = (PayMsg)content;
                        if(pay.getResult()){
                            LogUtil.d("CenterToPayRequest:"+pay.getBillno());
                            sendData(101,content,handler);
                            // AppConfig.order_id is set only in this branch and the paytarget "5"
                            // branch, never for code 18.
                            AppConfig.order_id  = pay.getBillno() ;
                        }else {
                            sendData(9,""+pay.getMsg(),handler);
                        }
                }else if(paytarget.equals("5")){
                    PayMsg pay = (PayMsg)content;
                    if(pay.getResult()){
                        sendData(8,content,handler);
                        AppConfig.order_id = pay.getBillno();
                    }else {
                        sendData(9,""+pay.getMsg(),handler);
                    }
                }else {
                    PayMsg pay = (PayMsg)content;
                    if(pay.getResult()){
                        sendData(18,content,handler);
                    }else {
                        sendData(9,""+pay.getMsg(),handler);
                    }
                }
            }
            @Override
            public void onError(int error) {
                // Every transport error maps to code 9 with the localized connection-failed text,
                // whichever channel was chosen.
                sendData(9,  Utils.getStr(context, R.string.fh_failed_connect),handler);
            }
        });
    }
}

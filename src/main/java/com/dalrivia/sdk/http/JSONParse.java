/*
 * Turns the server's JSON response strings into SDK model objects, one parse method per request
 * type. Each method reads the top-level "result" flag and "msg" text first, and reads the nested
 * "data" object only when "result" is true. The opt getters fall back to defaults when a key is
 * missing: an empty string, false or 0. Text that is not valid JSON makes the JSONObject
 * constructor throw JSONException. Every method returns Object, so callers cast the result to the
 * model type the method built.
 */
package com.dalrivia.sdk.http;

import com.dalrivia.sdk.model.CheckPayMsg;
import com.dalrivia.sdk.model.GoogleCheck;
import com.dalrivia.sdk.model.InitMsg;
import com.dalrivia.sdk.model.LoginMessage;
import com.dalrivia.sdk.model.Msg;
import com.dalrivia.sdk.model.PayConfig;
import com.dalrivia.sdk.model.PayData;
import com.dalrivia.sdk.model.PayMsg;
import com.dalrivia.sdk.model.UpdateApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {

    private static final String LOGTAG = "JSONParse";

    /**
     * Builds an InitMsg; for example {"result":false,"msg":"x"} yields result false and msg "x",
     * with every data field left unset.
     */
    public static Object parseInitMsg(String jsonStr) throws JSONException {

        InitMsg msg = new InitMsg();

        JSONObject json = new JSONObject(jsonStr);

        // A missing "result" key reads as false, so the data block below is skipped.
        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);

        // The data fields are copied only on success; on failure they keep the model's defaults.
        if (result) {

            JSONObject data = json.optJSONObject("data");

            String token = data.optString("token");
            msg.setToken(token);
            String session = data.optString("sessid");
            msg.setSessid(session);
            String qq = data.optString("qq");
            msg.setQq(qq);
            String phone = data.optString("phone");
            msg.setPhone(phone);
            String fpwd = data.optString("fpwd");
            msg.setFpwd(fpwd);
            // The response key "fbshow" is stored in the fblogin field.
            boolean fblogin = data.optBoolean("fbshow");
            msg.setFblogin(fblogin);

            String lang = data.optString("lang");
            msg.setLang(lang);
        }


        return msg;

    }

    /**
     * Builds an UpdateApp with the same result/msg handling, plus announcement and version fields
     * read on success.
     */
    public static Object parseUpdateApp(String jsonStr) throws JSONException {
        UpdateApp msg = new UpdateApp();

        JSONObject json = new JSONObject(jsonStr);

        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);


        if (result) {

            JSONObject data = json.optJSONObject("data");


            boolean announcemenstatus = data.optBoolean("announcemenstatus");
            msg.setAnnouncemenstatus(announcemenstatus);
            String announcementurl = data.optString("announcementurl");
            msg.setAnnouncementurl(announcementurl);
            String updatecontent = data.optString("updatecontent");
            msg.setUpdatecontent(updatecontent);
            boolean newversion = data.optBoolean("newversion");
            msg.setNewversion(newversion);
            String versionurl = data.optString("versionurl");
            msg.setVersionurl(versionurl);
            // Unlike the opt calls, getString throws JSONException when "updatetype" is absent, so
            // a success response without it fails the whole parse instead of leaving the field
            // empty.
            String updateType = data.getString("updatetype");

            msg.setUpdatetype(updateType);
        }
        return msg;
    }

    /**
     * Reads only result and msg; any data object in the response is ignored.
     */
    public static Object parseRequestSMS(String jsonStr) throws JSONException {
        Msg msg = new Msg();
        JSONObject json = new JSONObject(jsonStr);

        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);

        return msg;
    }

    /**
     * Builds a LoginMessage; on success it copies the account, token, URL and certification fields
     * from data.
     */
    public static Object parseRegister(String jsonStr) throws JSONException {

        LoginMessage msg = new LoginMessage();
        JSONObject json = new JSONObject(jsonStr);

        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);

        if (result) {
            JSONObject data = json.optJSONObject("data");

            String gametoken = data.optString("gametoken");
            msg.setGametoken(gametoken);
            String time = data.optString("time");
            msg.setTime(time);
            String uid = data.optString("uid");
            msg.setUid(uid);
            String userurl = data.optString("userurl");
            msg.setUserurl(userurl);
            String orderurl = data.optString("orderurl");
            msg.setOrderurl(orderurl);
            String uname = data.optString("uname");
            msg.setUname(uname);
            String pwd = data.optString("pwd");
            msg.setPwd(pwd);
            String libaourl = data.optString("libaourl");
            msg.setLibaourl(libaourl);

            String valid = data.optString("valid");
            msg.setValid(valid);

            // optInt gives 0 when "name_certify" is missing or not numeric.
            int nameCertify = data.optInt("name_certify");
            msg.setName_certify(nameCertify);

            String nameCertifyMsg = data.optString("name_certify_msg");
            msg.setName_certify_msg(nameCertifyMsg);

            String nameCertifyUrl = data.optString("name_certify_url");
            msg.setName_certify_url(nameCertifyUrl);
        }

        return msg;
    }

    /**
     * Builds a PayConfig with amount fields and a list of payment options from data.
     */
    public static Object parseGetPay(String jsonStr) throws JSONException {

        PayConfig msg = new PayConfig();
        List<PayData> list = new ArrayList<PayData>();

        JSONObject json = new JSONObject(jsonStr);

        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);

        if (result) {
            JSONObject data = json.optJSONObject("data");

            // The response key is spelled "glod", and it is read under that spelling.
            long glod = data.optLong("glod");
            msg.setGlod(glod);

            int changepay = data.optInt("changepay");
            msg.setChangepay(changepay);

            long money = data.optLong("money");
            msg.setMoney(money);

            long rate = data.optLong("rate");
            msg.setRate(rate);

            // Each paylist element becomes one PayData, in response order; every element is cast
            // to JSONObject as it is read.
            JSONArray array = data.optJSONArray("paylist");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.opt(i);
                PayData pData = new PayData();

                long overdrawn = obj.optLong("overdrawn");
                pData.setOverdrawn(overdrawn);
                String paychar = obj.optString("paychar");
                pData.setPaychar(paychar);
                String payname = obj.optString("payname");
                pData.setPayname(payname);

                list.add(pData);
            }

            msg.setPaylist(list);


        }

        return msg;
    }


    /**
     * Builds a PayMsg; the keys "PayUrl" and "Billno" are capitalised, and a success without data
     * leaves both unset.
     */
    public static Object parseCenterToPay(String jsonStr) throws JSONException {

        PayMsg msg = new PayMsg();

        JSONObject json = new JSONObject(jsonStr);

        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);


        if (result) {
            JSONObject data = json.optJSONObject("data");

            if (data != null) {
                String payUrl = data.optString("PayUrl");
                // Concatenating with "" keeps the optString text unchanged, so the stored value is
                // always a non-null string.
                msg.setPayUrl("" + payUrl);
                String billno = data.optString("Billno");
                msg.setBillno("" + billno);
            }

        }

        return msg;
    }


    /**
     * Same shape as parseRequestSMS: only result and msg are read.
     */
    public static Object parseLoginout(String jsonStr) throws JSONException {
        Msg msg = new Msg();
        JSONObject json = new JSONObject(jsonStr);


        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);

        return msg;
    }

    /**
     * Builds a CheckPayMsg; status and money are read as strings, so a numeric 100 in the JSON
     * becomes "100".
     */
    public static Object parseCheckOrder(String jsonStr) throws JSONException {

        CheckPayMsg msg = new CheckPayMsg();

        JSONObject json = new JSONObject(jsonStr);


        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);


        if (result) {
            JSONObject data = json.optJSONObject("data");

            if (data != null) {
                String status = data.optString("status");
                msg.setStatus("" + status);
                String money = data.optString("money");
                msg.setMoney("" + money);
            }

        }

        return msg;

    }

    /**
     * Builds a GoogleCheck: submit is read as an int, and amount and otheramount as strings;
     * reportService passes otheramount to the purchase events.
     */
    public static Object parseGoogleOrder(String jsonStr) throws JSONException {

        GoogleCheck msg = new GoogleCheck();

        JSONObject json = new JSONObject(jsonStr);


        boolean result = json.optBoolean("result");
        msg.setResult(result);

        String description = json.optString("msg");
        msg.setMsg(description);


        if (result) {
            JSONObject data = json.optJSONObject("data");

            if (data != null) {
                int status = data.optInt("submit");
                msg.setSubmit(status);
                String money = data.optString("amount");
                msg.setAmount(money);
                String otherMoney = data.optString("otheramount");
                msg.setOtheramount(otherMoney);
            }

        }

        return msg;

    }
}

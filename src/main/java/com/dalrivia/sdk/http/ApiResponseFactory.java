/*
 * Turns an HTTP response into a parsed object. It reads the body as text, strips a leading byte
 * order mark, and then picks a JSONParse method by matching the action URL against WebApi
 * constants. Several endpoints share one parser. A null result means either that the action
 * matched no constant or that parsing threw.
 */
package com.dalrivia.sdk.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

import com.dalrivia.sdk.config.WebApi;

public class ApiResponseFactory {
	public static final boolean DEBUG = false;
    public static final String LOGTAG = "ApiResponseFactory";

    /**
     * The action must be non-null, because equals is called on it. Any action not listed here
     * returns null.
     */
    public static Object handleResponse(String action, HttpResponse httpResp){

        InputStream is = HttpUtils.getInputStreamResponse(httpResp);

        String inputStr = inputStreamToString(is);
        // inputStreamToString never returns null, so clearBom always gets a string.
        String jsonStr = clearBom(inputStr);

        Object obj = null;
        try {
            if (action.equals(WebApi.ACTION_INIT)) {
                obj = JSONParse.parseInitMsg(jsonStr);
            } else if (action.equals(WebApi.ACTION_UPDATE)) {
                obj = JSONParse.parseUpdateApp(jsonStr);
            } else if (action.equals(WebApi.ACTION_SMS)) {
                obj = JSONParse.parseRequestSMS(jsonStr);
            } else if (action.equals(WebApi.ACTION_REGISTER)) {
                obj = JSONParse.parseRegister(jsonStr);
            } else if (action.equals(WebApi.ACTION_LOGON)) {
                obj = JSONParse.parseRegister(jsonStr);
            } else if (action.equals(WebApi.ACTION_GETPAY)) {
                obj = JSONParse.parseGetPay(jsonStr);
            } else if (action.equals(WebApi.ACTION_CENTERTOPAY)) {
                obj = JSONParse.parseCenterToPay(jsonStr);
            } else if (action.equals(WebApi.ACTION_LOGINOUT)) {
                obj = JSONParse.parseLoginout(jsonStr);
            } else if (action.equals(WebApi.ACTION_RESETPWD)) {
                // Password reset shares the logout parser, as the real-name endpoint does further
                // down.
                obj = JSONParse.parseLoginout(jsonStr);
            } else if (action.equals(WebApi.ACTION_ROLEINFO)) {
                // Role info reuses the init parser.
                obj = JSONParse.parseInitMsg(jsonStr);
            } else if (action.equals(WebApi.ACTION_REALNAME)) {
				obj = JSONParse.parseLoginout(jsonStr);
			} else if (action.equals(WebApi.ACTION_CHECK_ORDER)) {
				obj = JSONParse.parseCheckOrder(jsonStr);
			} else if (action.equals(WebApi.ACTION_GOOGLE_CHECK)) {
				obj = JSONParse.parseGoogleOrder(jsonStr);
			}
        }catch (Exception e){
            // The exception is only printed, and null is returned to the caller.
            e.printStackTrace();
        }
        return obj;
    }

    private static String inputStreamToString(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        try {
            // No charset is given, so the platform default charset decodes the bytes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // Read response until the end
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a body split over several lines is joined
                // with no separator.
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Text already read is thrown away. The caller gets an empty string, not a partial
            // body.
            return "";
        }
        // Return full string
        return total.toString();
    }

    private static String clearBom(String str) {
        if (str.startsWith("\uFEFF")) {
            str = str.substring(1);
            return str;
        } else {
            return str;
        }
    }

}

/*
 * Sends a logout request with the app id, key and agent string, and posts the outcome to the
 * caller's handler: code 11 with the Msg on a true result, or code 20 with a message text on a
 * false result, a null reply or an error.
 */
package com.dalrivia.sdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.Msg;
import com.dalrivia.sdk.utils.Utils;

public class Loginout {
    /**
     * Static, so it holds only the task from the most recent ExitLoginout call.
     */
    public static ApiAsyncTask loginouttask;
    public static void ExitLoginout(Context context,Handler handler){
        String agent = "";
        try{
            // If the agent lookup throws, agent stays "" and the logout request is still sent.
            agent = Utils.getAgent(context);
        }catch (Exception e){}
        loginouttask = RequestContent.get().startLoginout(context,AppConfig.appId,AppConfig.appKey,agent, new ApiRequestListener() {
            @Override
            public void onSuccess(Object content) {
                if(content != null){
                    Msg msgs = (Msg)content;
                    if(msgs.getResult()){
                        sendData(11 ,content ,handler);
                    }else{
                        sendData(20 ,msgs.getMsg() ,handler);
                    }
                }else {
                    sendData(20 ,"网络连接失败，请检查您的网络连接!" ,handler);
                }
            }

            @Override
            public void onError(int error) {
                sendData(20 ,"网络连接失败，请检查您的网络连接!" ,handler);
            }
        });
    }

    /**
     * The caller's handler receives and processes the message on its own looper thread.
     */
    public static void sendData(int what,Object content,Handler handler){
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = content;
        message.sendToTarget();
    }
}

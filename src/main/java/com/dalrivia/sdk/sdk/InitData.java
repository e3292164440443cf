/*
 * Runs the SDK start-up sequence as a chain of messages on one Handler: an init request, then
 * storing the session data it returns, then showing the float view, then a version check that may
 * open an update dialog. Each network callback only posts a message through sendData, so all
 * toasts, dialogs and listener calls run on the handler's thread. The normal order of codes is
 * INIT, INIT_SUCCESS, FLAG_PUSH, UPDATE, UPDATE_SUCCESS, and any failed request goes to code 20. A
 * separate CACHE_APK and WAIT pair copies an asset into the cache directory and polls a flag in
 * AppConfig before going on to FLAG_PUSH.
 */
package com.dalrivia.sdk.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dalrivia.sdk.R;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.listener.InitializeListener;
import com.dalrivia.sdk.model.InitMsg;
import com.dalrivia.sdk.model.UpdateApp;
import com.dalrivia.sdk.utils.FloatUtlis;
import com.dalrivia.sdk.utils.Seference;
import com.dalrivia.sdk.utils.UserInfo;
import com.dalrivia.sdk.utils.Utils;
import com.dalrivia.sdk.view.UpdataDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InitData {
    /**
     * Posted by setInit once the session data is stored; its handler case shows the float view and
     * then posts UPDATE, so the version check only starts after a successful init.
     */
    private static final int FLAG_PUSH = 103;
    private static final int UPDATE_FAILED = 33;
    private static final int UPDATE_SUCCESS = 32;
    public static boolean clientIsTimeDisplay = false;
    private static final int INIT = 34;
    private static final int UPDATE = 35;
    private static final int CACHE_APK = 36;
    private static final int WAIT = 37;
    private static final int INIT_SUCCESS = 38;
    private Context context;
    private String ver_id;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this object, and every message below is processed on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_SUCCESS:
                    UpdateApp updates = (UpdateApp)msg.obj;
                    contrastUpdate(updates.getNewversion(),updates.getUpdatetype(),updates.getVersionurl(),updates.getUpdatecontent());
                    break;
                // Code 2 only shows a toast and never calls the listener, unlike code 20.
                case 2:
                    Toast.makeText(context,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case INIT:
                    Init();
                    break;
                case 20:
                    Toast.makeText(context,(String) msg.obj,Toast.LENGTH_SHORT).show();
                    // Code 20 is the hard failure for init and for update replies with a false
                    // result or none; it toasts the message and reports "fail" to the listener.
                    listener.fail("fail");
                    break;
                case INIT_SUCCESS:
                    InitMsg obj = (InitMsg) msg.obj;
                    setInit(obj);break;
                case FLAG_PUSH:
                    FloatUtlis.intview(context);
                    handler.sendEmptyMessage(UPDATE);
                    break;
                case UPDATE:
                    updateVersion();break;
                case CACHE_APK:
                    toCache();break;
                // Reached from toCache. Each pass re-posts WAIT with no delay, so the loop ends
                // only once AppConfig.isApkCacheExit is true, and it then carries on with
                // FLAG_PUSH.
                case WAIT:
                    // keep polling until the cached apk is available
                    if(AppConfig.isApkCacheExit) {
                        handler.sendEmptyMessage(FLAG_PUSH);
                    }else{
                        handler.sendEmptyMessage(WAIT);
                    }
                    break;


            }

        }
    };
    private InitializeListener listener;
    private Seference seference;
    private UserInfo userInfo;
    /**
     * Set once in the constructor: 1 when neither the stored preference data nor the user info
     * file exists, otherwise 0.
     */
    private int isAutoReg; //  是否已经自动注册了
    private String local_ver = "";
    private ApiAsyncTask initTask ,updateTask;
    /**
     * Read only when the server reports no update. With allSend it decides whether the listener
     * gets "success" in that case.
     */
    private boolean isOpen = true;
    private boolean isUpdate = false ;
    private boolean allSend = true;
    /**
     * Kept as fields so that the anonymous click listeners can dismiss the dialog they belong to.
     */
    public UpdataDialog selectDialog;
    public UpdataDialog coerceDialog;

    /**
     * The constructor only posts INIT, so the init request starts when the handler processes that
     * message, not during construction. isOpen is unboxed into a boolean field, so it must not be
     * null.
     */
    public InitData(Context context,String id,Boolean isOpen,InitializeListener listener) {
        this.context = context;
        this.ver_id = id;
        this.listener = listener;
        this.isOpen = isOpen;
        seference = new Seference(context);
        userInfo = new UserInfo();
        if(!seference.isExitData() && !userInfo.isFile()){
            isAutoReg = 1;
        }else {
            isAutoReg = 0;
        }
        handler.sendEmptyMessage(INIT);
    }

    /**
     * Called by the handler for INIT and does nothing except start the init request.
     */
    public void Init(){
        initHttp();
    }

    //复制APK到目录下
    public  boolean retrieveApkFromAssets(Context context, String fileName, String path)   {

        try{
            File file = new File(path);
            InputStream is = context.getAssets().open(fileName);

            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);


            byte[]  temp = new byte[1024];
            int i = 0;

            // read returns -1 at the end of the stream, which ends the loop. Each write uses only
            // the i bytes actually read, so a 2500-byte asset is written as 1024, 1024 and 452
            // bytes.
            while((i = is.read(temp)) > 0){
                fos.write(temp, 0, i);
            }

            fos.close();
            is.close();

            return true;

        }catch(IOException e){
            Toast.makeText(context,"assets目录下缺失文件",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


        return false;
    }


    /**
     * Sends appId, appKey and ver_id. A reply whose result is true goes on as INIT_SUCCESS with
     * the whole InitMsg. A false result, a null reply or an error goes to code 20 with a message
     * text.
     */
    public void initHttp(){
        initTask = RequestContent.get().startInit(context, AppConfig.appId, AppConfig.appKey, ver_id, new ApiRequestListener() {
            @Override
            public void onSuccess(Object content) {
                if(content!=null){
                    InitMsg inits = (InitMsg)content;
                    if(inits.isResult()){
                        sendData(INIT_SUCCESS,content,handler);
                    }else {
                        sendData(20,inits.getMsg(),handler);
                    }
                    // These two settings are copied from any non-null reply, even one whose result
                    // is false.
                    AppConfig.showFbLogin = inits.isFblogin();
                    AppConfig.lang = inits.getLang();
                }else{
                    sendData(20, Utils.getStr(context, R.string.fh_failed_connect),handler);
                }
            }

            @Override
            public void onError(int error) {
                sendData(20,  Utils.getStr(context, R.string.fh_failed_connect),handler);
            }
        });
    }

    /**
     * An empty ver_id makes the check use the agent string instead. Any exception from the Utils
     * lookups is printed and swallowed, so no request is sent and the listener is never called.
     */
    public void updateVersion(){
        try {
            local_ver = Utils.getVersion(context);
            String agent = Utils.getAgent(context);
            // "".equals tolerates null, so a null ver_id is not treated as empty and is passed on
            // to updateHttp as null.
            if("".equals(ver_id)){
                updateHttp(agent);
            }else{
                updateHttp(ver_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors initHttp: a true result posts UPDATE_SUCCESS with the UpdateApp, and everything else
     * posts code 20.
     */
    public void updateHttp(String ver){
        updateTask = RequestContent.get().startUpdateApp(context, AppConfig.appId, AppConfig.appKey, ver, new ApiRequestListener() {
            @Override
            public void onSuccess(Object content) {
                if(content != null){
                    UpdateApp up = (UpdateApp)content;
                    if(up.getResult()){
                        sendData(UPDATE_SUCCESS,content,handler);
                    }else {
                        sendData(20,up.getMsg(),handler);
                    }
                }else{
                    // Like a refused check, code 20 toasts and reports "fail" to the listener.
                    sendData(20,  Utils.getStr(context, R.string.fh_failed_connect),handler);
                }
            }

            @Override
            public void onError(int error) {
                sendData(20,  Utils.getStr(context, R.string.fh_failed_connect),handler);
            }
        });
    }

    /**
     * 发送Message
     * @param what
     * @param content
     * @param handler
     */
    public void sendData(int what,Object content,Handler handler){
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = content;
        message.sendToTarget();
    }

    /**
     * The destination is temp.apk inside the app's cache directory. The copy result is stored in
     * AppConfig.isApkCacheExit before WAIT starts polling that flag.
     */
    public void toCache(){
        String path = context.getCacheDir().getAbsolutePath() +"/temp.apk";
        AppConfig.isApkCacheExit = retrieveApkFromAssets(context, "HeepayService.apk", path);
        handler.sendEmptyMessage(WAIT);
    }

    /**
     * Publishes token, sessid, qq and phone into AppConfig.initMap as strings and into the
     * matching AppConfig fields. It saves sessid and token under the "game" preference group, then
     * posts FLAG_PUSH. An exception at any step skips the rest, including FLAG_PUSH, so the float
     * view and the version check do not follow.
     */
    public void setInit(InitMsg inits){
        try{
            AppConfig.initMap.put("token", String.valueOf(inits.getToken()));
            AppConfig.initMap.put("sessid", String.valueOf(inits.getSessid()));
            AppConfig.initMap.put("qq", String.valueOf(inits.getQq()));
            AppConfig.initMap.put("phone", String.valueOf(inits.getPhone()));
            AppConfig.Token = inits.getToken();
            AppConfig.Sessid = inits.getSessid();
            AppConfig.FPWD = inits.getFpwd();
            AppConfig.QQ = inits.getQq();
            seference.savePreferenceData("game","sessid",inits.getSessid());
            seference.savePreferenceData("game","token",inits.getToken());
            handler.sendEmptyMessage(FLAG_PUSH);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A true result means an update exists. Type "2" opens the optional dialog and reports
     * "success", while any other type, such as "1", opens the forced dialog and reports "update".
     * result is unboxed and type is dereferenced, so neither may be null.
     */
    public void contrastUpdate(Boolean result,String type,String app_url,String app_str){
        if(result) {
            if(type.equals("2")){
                SelectUpdata(app_str,app_url);
                listener.Success("success");

            }else{
                CoerceUpdata(app_str,app_url);
                listener.Success("update");
            }
        }else {
            // With isOpen false the listener gets no call here, although the init-success toast
            // below is still shown.
            if(isOpen && allSend)
            listener.Success("success");
        }
        // Shown in all three branches, after any dialog has been opened.
        Toast.makeText(context, Utils.getStr(context, R.string.fh_init_success),Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the URL to whichever activity handles ACTION_VIEW for it, typically a browser.
     */
    public void Downloadwebview(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Passes false as the fourth UpdataDialog argument. Resource ids are looked up by name on each
     * click, and either button dismisses the dialog, with the update button also opening app_url
     * first.
     */
    public void SelectUpdata(String content ,final String app_url){
        selectDialog = new UpdataDialog(context,  AppConfig.resourceId(context, "dzw_MyDialog", "style"),content,false,new UpdataDialog.UpdataListener(){
            @Override
            public void onClick(View view) {
                if (view.getId() == AppConfig.resourceId(context, "button_updata","id")) {
                    Downloadwebview(app_url);
                    selectDialog.dismiss();
                } else if (view.getId() == AppConfig.resourceId(context, "next_button_updata","id")) {

                    selectDialog.dismiss();
                }
            }
        });
        // Turns off dismissal by the back key or an outside touch, so only the two buttons can
        // close the dialog.
        selectDialog.setCancelable(false);
        selectDialog.show();
    }

    /**
     * Differs from SelectUpdata only in passing true to UpdataDialog. In this click handler both
     * buttons still dismiss the dialog.
     */
    public void CoerceUpdata(String content ,final String app_url){
        coerceDialog = new UpdataDialog(context,  AppConfig.resourceId(context, "dzw_MyDialog", "style"),content,true,new UpdataDialog.UpdataListener(){
            @Override
            public void onClick(View view) {
                if (view.getId() == AppConfig.resourceId(context, "button_updata","id")) {
                    Downloadwebview(app_url);
                    coerceDialog.dismiss();
                } else if (view.getId() == AppConfig.resourceId(context, "next_button_updata","id")) {

                    coerceDialog.dismiss();
                }
            }

        });
        coerceDialog.setCancelable(false);
        coerceDialog.show();
    }


}

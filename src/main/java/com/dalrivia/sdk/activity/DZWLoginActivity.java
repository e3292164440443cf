/*
 * Runs the SDK's login screen: account and password login, one-tap guest registration, and
 * Facebook or Google sign-in. Each path ends in a RequestContent request whose listener copies the
 * returned session fields into static AppConfig values, stores the account, and reports the
 * outcome to DZWSDK.handler through wrapLoginInfo. The listeners then send a code to the local
 * handler. On success it closes the auto-login dialog, shows a toast, calls turnToIntent and
 * finishes; on failure it only shows the message. When saved accounts exist, initView fills the
 * fields from the first one and starts a countdown dialog whose background thread ticks the
 * handler until it logs in automatically. A popup list of saved accounts lets the player pick
 * another account before that.
 */
package com.dalrivia.sdk.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivia.sdk.R;
import com.dalrivia.sdk.common.DZWSDK;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.event.SendEvent;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.LoginMessage;
import com.dalrivia.sdk.model.LoginUserInfo;
import com.dalrivia.sdk.sdk.RequestContent;
import com.dalrivia.sdk.utils.LogUtil;
import com.dalrivia.sdk.utils.Seference;
import com.dalrivia.sdk.utils.UserInfo;
import com.dalrivia.sdk.utils.Utils;
import com.dalrivia.sdk.view.AutiLoginDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DZWLoginActivity extends DZWBaseActivity implements View.OnClickListener {
    /**
     * Tick counter for the auto-login countdown; showAutoDialog resets it to 1 and the
     * FLAG_AUTO_LOGIN case increments it, starting the login once it exceeds 2.
     */
    private int count = 1;

    private EditText mEdtuser;
    private EditText mEdtpassword;
    private Button mbutlogin;
    private TextView mTevdirectly;
    private LinearLayout mFacebookLy;
    private LinearLayout mGoogleLy;
    private TextView mTekefu, mTevregister, mTevforgetpassword;
    /**
     * Last values read from the input fields; onClick, onResume and the FLAG_AUTO_LOGIN_HTTP case
     * overwrite them before calling login.
     */
    private String user, password;
    private ApiAsyncTask task;
    private ApiAsyncTask registerTask;
    /**
     * Agent value from Utils.getAgent, passed with every login and register request.
     */
    private String ver_id;
    private CallbackManager mCallbackManager;
    /**
     * Request code given to startActivityForResult for the Google sign-in intent and matched again
     * in onActivityResult.
     */
    private static final int RC_SIGN_IN = 1003;
    private GoogleSignInClient mGoogleSignInClient;
    private AutiLoginDialog autodialog;
    /**
     * Keeps the auto-login thread looping; cleared by the dialog's cancel listener or by the
     * handler once the login request is queued.
     */
    private boolean flag = true;
    private ImageView mImvuserlist;
    /**
     * Screen rectangle of the user field, filled in initPopWindow and again just before the popup
     * is shown, so the popup lines up with the field.
     */
    private Rect mRectSrc;
    private PopupWindow popupWindow;
    private UserInfo mUserinfo;
    private Seference mSeference;
    /**
     * Background timer used only to post the popup message; cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Message codes for the auto-login countdown: 51 is a tick from the background thread, 52
     * starts the login request.
     */
    private final int FLAG_AUTO_LOGIN = 51;
    private final int FLAG_AUTO_LOGIN_HTTP = 52;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "dzwlogin_main", "layout"));
        // The callback manager must exist before registerCallback and before any result reaches
        // onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();

        // The Google client asks for the default sign-in plus email; only the account id is used
        // later, in handleSignInResult.
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build());

        LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to Facebook first, so a Facebook login launched from onClick
        // reaches mFacebookCallback; the Google branch runs only for RC_SIGN_IN.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

    }

    /**
     * getResult throws ApiException when the sign-in task failed, and the toast appends its
     * message. A non-null account's id goes to getThirdRegister with type 2; the Facebook callback
     * passes type 1.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                getThirdRegister(account.getId(), 2);
            }
        } catch (ApiException e) {
            Toast.makeText(this, Utils.getStr(this, R.string.fh_login_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up every view by name through AppConfig.resourceId rather than R.id, wires each to
     * onClick, then tries to prefill a saved account.
     */
    private void initView() {
        Utils.getSeferencegame(this);
        mEdtuser = (EditText) findViewById(AppConfig.resourceId(this, "dzw_edit_user", "id"));
        mEdtpassword = (EditText) findViewById(AppConfig.resourceId(this, "dzw_edit_pwd", "id"));
        mbutlogin = (Button) findViewById(AppConfig.resourceId(this, "dzw_login", "id"));
        mTevdirectly = (TextView) findViewById(AppConfig.resourceId(this, "dzw_directly", "id"));
        mFacebookLy = (LinearLayout) findViewById(AppConfig.resourceId(this, "dzw_facebook_login", "id"));
        mGoogleLy = (LinearLayout) findViewById(AppConfig.resourceId(this, "dzw_google_login", "id"));
        mTevregister = (TextView) findViewById(AppConfig.resourceId(this, "dzw_register", "id"));
        mTevforgetpassword = (TextView) findViewById(AppConfig.resourceId(this, "dzw_forgetpassword", "id"));
        mImvuserlist = (ImageView) findViewById(AppConfig.resourceId(this, "userlist", "id"));

        mbutlogin.setOnClickListener(this);
        mTevdirectly.setOnClickListener(this);
        mFacebookLy.setOnClickListener(this);
        mFacebookLy.setVisibility(View.VISIBLE);
        mGoogleLy.setOnClickListener(this);
        mTevregister.setOnClickListener(this);
        mTevforgetpassword.setOnClickListener(this);
        mImvuserlist.setOnClickListener(this);


        ver_id = Utils.getAgent(this);
        //初始化PopupWindow数据
        timer = new Timer();
        mSeference = new Seference(this);
        mUserinfo = new UserInfo();
        // Saved preferences are checked before the user file. In either case the first stored
        // account goes into the fields and into AppConfig.saveMap, and the countdown dialog then
        // logs in with those values.
        if (mSeference.isExitData()) {
            String account = mSeference.getPreferenceData("account_file_name", "account_1");
            String password = mSeference.getContentPW("password_1");
            String uid = mSeference.getPreferenceData("account_file_name", "uid_1");
            mEdtuser.setText(account);
            mEdtpassword.setText(password);
            AppConfig.saveMap(account, password, uid);
            showAutoDialog();
        } else if (mUserinfo.isFile()) {
            // insertDataFromFile also writes the valid records into Seference. If the file yields
            // no valid record, get(0) throws and the catch swallows it, leaving the fields empty
            // and no dialog shown.
            try {
                insertDataFromFile();
                //在sd卡寻找数据，有则登陆
                String account = moreAccountList.get(0);
                String password = morePwdList.get(0);
                String uid = moreUidList.get(0);
                mEdtuser.setText(account);
                mEdtpassword.setText(password);
                AppConfig.saveMap(account, password, uid);
                showAutoDialog();
            } catch (Exception e) {

            }

        }
        mTekefu = (TextView) findViewById(AppConfig.resourceId(DZWLoginActivity.this, "dzw_kefu", "id"));
        // The support label shows the localized prefix, a colon and AppConfig.QQ.
        mTekefu.setText(Utils.getStr(this, R.string.fh_customer) + ":" + AppConfig.QQ);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer discards any pending PopupWindowTask, so nothing posts code 14
        // after the activity is gone.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppConfig.resourceId(this, "dzw_login", "id")) {
            user = mEdtuser.getText().toString();
            password = mEdtpassword.getText().toString();
            // Both fields must be non-empty; each failure shows its own message and no request is
            // sent.
            if (TextUtils.isEmpty(user)) {
                showMsg(Utils.getStr(this, R.string.fh_account_empty));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showMsg(Utils.getStr(this, R.string.fh_password_empty));
                return;
            }
            login(user, password);
        } else if (v.getId() == AppConfig.resourceId(this, "dzw_directly", "id")) {
            // Guest play sends an empty user, password and email with create type 1. On success,
            // the name and password returned by the server are the ones saved.
            getRegister("", "", "", "1");
        } else if (v.getId() == AppConfig.resourceId(this, "dzw_facebook_login", "id")) {
            // Logging out first drops any cached Facebook token, so the login dialog runs again
            // and mFacebookCallback gets a fresh result.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        } else if (v.getId() == AppConfig.resourceId(this, "dzw_google_login", "id")) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else if (v.getId() == AppConfig.resourceId(this, "dzw_register", "id")) {
            Intent intent=new Intent();
            intent.setClass(this, DZWRegisterActivity.class);
            startActivity(intent);
        } else if (v.getId() == AppConfig.resourceId(this, "dzw_forgetpassword", "id")) {
            // Forgot-password opens DZWUserinfoActivity with AppConfig.FPWD under the url extra.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", AppConfig.FPWD);// 访问地址
            intent.setClass(this, DZWUserinfoActivity.class);
            startActivity(intent);
        } else if(v.getId() == AppConfig.resourceId(this, "userlist", "id")) {
            // The popup is built only when saved accounts exist in either store; it is shown 5 ms
            // later through the timer and handler code 14.
            if(mSeference.isExitData()) {
                initPopWindow();
                timer.schedule(new PopupWindowTask(), 5);
            } else if(mUserinfo.isFile()) {
                initPopWindow();
                timer.schedule(new PopupWindowTask(), 5);
            } else {
                showMsg(Utils.getStr(this, R.string.fh_login_quickly));
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, tempMap (keys user and password) takes priority over loginMap (keys user
        // and pwd). AppConfig.isFirst makes the tempMap login happen once: it is cleared before
        // the call, so later resumes only refill the fields.
        if (AppConfig.tempMap.size() != 0) {
            mEdtuser.setText(AppConfig.tempMap.get("user"));
            mEdtpassword.setText(AppConfig.tempMap.get("password"));
            user = mEdtuser.getText().toString();
            password = mEdtpassword.getText().toString();
            if (AppConfig.isFirst) {
                AppConfig.isFirst = false;
                login(user, password);
            }
        } else if (AppConfig.loginMap.size() != 0) {
            mEdtuser.setText(AppConfig.loginMap.get("user"));
            mEdtpassword.setText(AppConfig.loginMap.get("pwd"));
        }
    }

    /**
     * Sends the account login. On success the listener copies the session data into AppConfig,
     * reports success to the SDK, and saves the account through Seference, Utils and
     * AppConfig.saveMap. It then sends code 5 with the LoginMessage. A false result or null data
     * reports failure and sends code 20 with the server message or a connection error. onError
     * sends code 20 with the error number appended.
     */
    private void login(final String user, final String password) {

        task = RequestContent.get().startLogon(this, AppConfig.appId,
                AppConfig.appKey, ver_id, user, password, new ApiRequestListener() {
                    @Override
                    public void onSuccess(final Object data) {
                        if (data != null) {
                            LoginMessage result = (LoginMessage) data;
                            if (result.getResult()) {
                                AppConfig.gametoken = result.getGametoken();
                                AppConfig.time = result.getTime();
                                AppConfig.uid = result.getUid();
                                AppConfig.userName = user;
                                AppConfig.USERURL = result.getUserurl();
                                AppConfig.ORDERURL = result.getOrderurl();
                                AppConfig.libaourl = result.getLibaourl();
                                AppConfig.nameCertify = result.getName_certify();
                                AppConfig.nameCertifyMsg = result.getName_certify_msg();
                                AppConfig.nameCertifyUrl = result.getName_certify_url();
                                // AppConfig.userName here is the typed user name, and the session
                                // id passed on comes from AppConfig.Sessid rather than the
                                // response.
                                wrapLoginInfo("success", result.getMsg(), user, result.getUid(), result.getTime(), result.getGametoken(), AppConfig.Sessid, AppConfig.nameCertify, result.getName_certify_msg());
                                mSeference.saveAccount(user, password, result.getUid());
                                Utils.saveSeferencegameuser(DZWLoginActivity.this, result);
                                AppConfig.saveMap(user, password, result.getUid());
                                sendData(5, data, handler);
                            } else {
                                wrapLoginInfo("fail", "", "", "", "", "", "", 1, "");
                                sendData(20, result.getMsg(), handler);
                            }
                        } else {
                            wrapLoginInfo("fail", "", "", "", "", "", "", 1, "");
                            sendData(20, Utils.getStr(DZWLoginActivity.this, R.string.fh_failed_connect), handler);
                        }
                    }


                    @Override
                    public void onError(int error) {
                        sendData(20, Utils.getStr(DZWLoginActivity.this, R.string.fh_failed_connect) + error, handler);
                    }
                });

    }

    /**
     * Packs the outcome into a LoginUserInfo and posts it as message 1 to DZWSDK.handler, the
     * channel by which the SDK learns the result. Failure calls pass empty strings and nameCertify
     * 1; the back key passes back as the message.
     */
    private void wrapLoginInfo(String result, String msg, String user, String uid, String time, String gametoken, String sessid, int nameCertify, String nameCertifyMsg) {
        LoginUserInfo userInfo = new LoginUserInfo();
        userInfo.setMsg(msg);
        userInfo.setResult(result);
        userInfo.setTime(time);
        userInfo.setGametoken(gametoken);
        userInfo.setUid(uid);
        userInfo.setSessid(sessid);
        userInfo.setNameCertify(nameCertify);
        userInfo.setNameCertifyMsg(nameCertifyMsg);
        Message msg1 = new Message();
        msg1.obj = userInfo;
        msg1.what = 1;
        DZWSDK.handler.sendMessage(msg1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a failure with message back before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            wrapLoginInfo("fail", "back", "", "", "", "", "", 1, "");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registration request. On success it stores the server-returned name and password, which for
     * guest play the request did not supply. It sends code 4 instead of 5, then fires the
     * register, Facebook registration and tab login events after the handler message is queued.
     */
    public void getRegister(final String user, final String password,
                            final String email, final String creat_type) {
        registerTask = RequestContent.get().startRegister(this, AppConfig.appId,
                AppConfig.appKey, ver_id, user, password, email, creat_type,
                new ApiRequestListener() {
                    @Override
                    public void onSuccess(final Object data) {
                        if (data != null) {
                            LoginMessage result = (LoginMessage) data;
                            if (result.getResult()) {
                                AppConfig.gametoken = result.getGametoken();
                                AppConfig.time = result.getTime();
                                AppConfig.uid = result.getUid();
                                AppConfig.USERURL = result.getUserurl();
                                AppConfig.ORDERURL = result.getOrderurl();
                                AppConfig.userName = result.getUname();
                                AppConfig.libaourl = result.getLibaourl();
                                AppConfig.nameCertify = result.getName_certify();
                                AppConfig.nameCertifyMsg = result
                                        .getName_certify_msg();
                                AppConfig.nameCertifyUrl = result.getName_certify_url();
                                wrapLoginInfo(
                                        "success",
                                        Utils.getStr(
                                                DZWLoginActivity.this,
                                                R.string.fh_login_success),
                                        result.getUname(), result.getUid(),
                                        result.getTime(),
                                        result.getGametoken(),
                                        AppConfig.Sessid,
                                        AppConfig.nameCertify, result.getName_certify_msg());
                                Utils.saveSeferencegameuser(DZWLoginActivity.this, result);
                                mSeference.saveAccount(result.getUname(), result.getPwd(), result.getUid());
                                AppConfig.saveMap(result.getUname(), result.getPwd(), result.getUid());
                                sendData(4, data, handler);
                                SendEvent.registerEvent(DZWLoginActivity.this, result.getUid());
                                SendEvent.fbRegistrationEvent(DZWLoginActivity.this, result.getUid());
                                SendEvent.tabLoginEvent(result.getUid());
                            } else {
                                wrapLoginInfo("fail", "", "", "", "", "", "", 1,
                                        "");
                                sendData(20, result.getMsg(), handler);
                            }
                        } else {
                            wrapLoginInfo("fail", "", "", "", "", "", "", 1, "");
                            sendData(20, Utils.getStr(DZWLoginActivity.this, R.string.fh_failed_connect), handler);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        wrapLoginInfo("fail", "", "", "", "", "", "", 1, "");
                        sendData(20, Utils.getStr(DZWLoginActivity.this, R.string.fh_failed_connect) + error, handler);
                    }
                });
    }

    /**
     * Logs in or registers by a third-party id, with type 1 for Facebook and 2 for Google. Success
     * is handled like getRegister but posts code 5, so the handler also sets AppConfig.isShow as
     * it does for a normal login. Shares registerTask with getRegister.
     */
    public void getThirdRegister(final String third_uid, final int third_type) {
        registerTask = RequestContent.get().startThirdRegister(this, AppConfig.appId, AppConfig.appKey, ver_id, third_uid, third_type, new ApiRequestListener() {
                    @Override
                    public void onSuccess(final Object data) {
                        if (data != null) {
                            LoginMessage result = (LoginMessage) data;
                            if (result.getResult()) {
                                AppConfig.gametoken = result.getGametoken();
                                AppConfig.time = result.getTime();
                                AppConfig.uid = result.getUid();
                                AppConfig.USERURL = result.getUserurl();
                                AppConfig.ORDERURL = result.getOrderurl();
                                AppConfig.userName = result.getUname();
                                AppConfig.libaourl = result.getLibaourl();
                                AppConfig.nameCertify = result.getName_certify();
                                AppConfig.nameCertifyMsg = result
                                        .getName_certify_msg();
                                AppConfig.nameCertifyUrl = result.getName_certify_url();
                                wrapLoginInfo(
                                        "success",
                                        Utils.getStr(DZWLoginActivity.this,
                                                R.string.fh_login_success),
                                        result.getUname(), result.getUid(),
                                        result.getTime(),
                                        result.getGametoken(),
                                        AppConfig.Sessid,
                                        AppConfig.nameCertify, result.getName_certify_msg());
                                Utils.saveSeferencegameuser(DZWLoginActivity.this, result);
                                mSeference.saveAccount(result.getUname(), result.getPwd(), result.getUid());
                                AppConfig.saveMap(result.getUname(), result.getPwd(), result.getUid());
                                sendData(5, data, handler);
                                SendEvent.fbRegistrationEvent(DZWLoginActivity.this, result.getUid());
                                SendEvent.registerEvent(DZWLoginActivity.this, result.getUid());
                                SendEvent.tabLoginEvent(result.getUid());
                            } else {
                                wrapLoginInfo("fail", "", "", "", "", "", "", 1, "");
                                sendData(20, result.getMsg(), handler);
                            }
                        } else {
                            wrapLoginInfo("fail", "", "", "", "", "", "", 1, "");
                            sendData(20, Utils.getStr(DZWLoginActivity.this, R.string.fh_failed_connect), handler);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        wrapLoginInfo("fail", "", "", "", "", "", "", 1, "");
                        sendData(20, Utils.getStr(DZWLoginActivity.this, R.string.fh_failed_connect) + error, handler);
                    }
                });
    }

    /**
     * Results arrive through mCallbackManager from onActivityResult; only a non-null token's user
     * id is sent on.
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            if (accessToken != null) {
                Log.d("dzw", "fb登录成功:" + accessToken.getUserId());
                getThirdRegister(accessToken.getUserId(), 1);
            }
        }

        @Override
        public void onCancel() {
            LogUtil.e("onCancel:");
            Toast.makeText(DZWLoginActivity.this, Utils.getStr(DZWLoginActivity.this, R.string.fh_login_cancel), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException exception) {
            LogUtil.e("FacebookException:" + exception.getMessage());
            // An authorization error with a token still present logs the user out and shows the
            // account-exit message; any other error shows a generic failure.
            if (exception instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    Toast.makeText(DZWLoginActivity.this, Utils.getStr(DZWLoginActivity.this, R.string.fh_account_exit), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DZWLoginActivity.this, Utils.getStr(DZWLoginActivity.this, R.string.fh_login_fail), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Parallel lists: the same index in all three belongs to one saved account, and the popup
     * adapter reads moreAccountList directly, so they are filled together.
     */
    List<String> moreAccountList = new ArrayList<String>();
    List<String> morePwdList = new ArrayList<String>();
    List<String> moreUidList = new ArrayList<String>();
    /**
     * Rows from Seference, each a map with account, password and uid keys.
     */
    List<HashMap<String, String>> contentList = new ArrayList<HashMap<String, String>>();

    /**
     * Builds, but does not show, the saved-account popup. Its lists are reloaded from Seference
     * when it has data, otherwise from the user file. Picking a row fills both fields, sets
     * AppConfig.uid and closes the popup.
     */
    private void initPopWindow() {
        mRectSrc = new Rect();
        mEdtuser.getGlobalVisibleRect(mRectSrc);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(AppConfig.resourceId(this, "dzwpopwindow", "layout"), null);
        // Any touch on the popup's root view dismisses it; returning false lets the touch still
        // reach the list.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return false;
                }
                return false;
            }
        });
        if (mSeference.isExitData()) {
            insertDataFromSeference();
        } else {
            insertDataFromFile();
        }
        ListView mListView = (ListView) view.findViewById(AppConfig.resourceId(this, "poplist", "id"));
        mListView.setAdapter(new ArrayAdapter<String>(DZWLoginActivity.this, AppConfig.resourceId(this, "dzwitem_count_list", "layout"), AppConfig.resourceId(this, "TextView", "id"), moreAccountList));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
                mEdtuser.setText(moreAccountList.get(index));
                mEdtpassword.setText(morePwdList.get(index));
                AppConfig.uid = moreUidList.get(index);
                popupWindow.dismiss();
            }
        });
        // Focusable so the popup takes touches and the back key; its width matches the user field.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(AppConfig.resourceId(this, "dzw_popwindow_anim_style", "style"));
        popupWindow.setWidth(mRectSrc.width());
    }

    /**
     * Runs on the Timer's background thread, so it only posts code 14 and leaves showing the popup
     * to the handler.
     */
    private class PopupWindowTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 14;
            handler.sendMessage(msg);
        }

    }

    /**
     * Reads records named user0 up to user(n-1), n being the map size, each in the form
     * account:password:uid. A record that is missing or does not split into exactly three parts
     * becomes empty in all fields and is skipped. For example, alice:pw1:1001 adds alice, pw1 and
     * 1001, while alice:pw1 adds nothing.
     */
    private void insertDataFromFile() {
        moreAccountList.clear();
        morePwdList.clear();
        moreUidList.clear();
        HashMap<String, String> map = new HashMap<String, String>();
        Map<String, String> temp = mUserinfo.userMap();
        for (int i = 0; i < temp.size(); i++) {
            String account;
            String record = temp.get("user" + i);
            if (record != null && record.split(":").length == 3)
                account = record.split(":")[0];
            else
                account = "empty";
            String password;
            if (record != null && record.split(":").length == 3)
                password = record.split(":")[1];
            else
                password = "empty";
            String uid;
            if (record != null && record.split(":").length == 3)
                uid = record.split(":")[2];
            else
                uid = "empty";
            if (!uid.equals("empty") && !account.equals("empty")
                    && !password.equals("empty")) {
                moreAccountList.add(account);
                morePwdList.add(password);
                moreUidList.add(uid);
            }
        }
        //倒序保存至seference
        for (int i = temp.size() - 1; i >= 0; i--) {
            String account;
            String record = temp.get("user" + i);
            if (record != null && record.split(":").length == 3) {
                account = record.split(":")[0];
            } else {
                account = "empty";
            }
            String password;
            if (record != null && record.split(":").length == 3) {
                password = record.split(":")[1];
            } else {
                password = "empty";
            }
            String uid;
            if (record != null && record.split(":").length == 3) {
                uid = record.split(":")[2];
            } else {
                uid = "empty";
            }

            if (!account.equals("empty") && !password.equals("empty") && !uid.equals("empty")) {
                mSeference.saveAccount(account, password, uid);
            }
        }
    }

    /**
     * Refills the three lists from Seference in stored order. It returns false when getContentList
     * returns null, leaving the lists empty.
     */
    public boolean insertDataFromSeference() {
        moreAccountList.clear();
        morePwdList.clear();
        moreUidList.clear();
        contentList = mSeference.getContentList();
        if (contentList == null)
            return false;
        for (int i = 0; i < contentList.size(); i++) {
            moreAccountList.add(contentList.get(i).get("account"));
            morePwdList.add(contentList.get(i).get("password"));
            moreUidList.add(contentList.get(i).get("uid"));
        }
        return true;
    }

    /**
     * Shows a countdown dialog and starts a thread that sends FLAG_AUTO_LOGIN every 900 ms while
     * flag is true. The dialog is created once and reused, and each call resets flag and count.
     * Its cancel listener clears flag and dismisses the dialog, which stops the thread and so the
     * automatic login.
     */
    public void showAutoDialog() {
        if (autodialog == null) {
            flag = true;
            count = 1;
            autodialog = new AutiLoginDialog(this,
                    AppConfig.resourceId(this, "dzw_MyDialog", "style"),
                    new AutiLoginDialog.CancelListener() {

                        @Override
                        public void onClick(View v) {
                            flag = false;
                            autodialog.dismiss();

                        }
                    });
        } else {
            flag = true;
            count = 1;
        }
        // With setCancelable(false), the dialog's cancel listener is the way to stop the countdown
        // by hand.
        autodialog.setCancelable(false);
        autodialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                while (flag) {
                    handler.sendEmptyMessage(FLAG_AUTO_LOGIN);
                    try {
                        Thread.sleep(900);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Created during activity construction, so it handles messages on the main thread; request
     * listeners, the timer and the countdown thread all post UI work here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With count starting at 1, ticks at about 0, 900 and 1800 ms see 1, 2 and 3. The
                // third exceeds 2, queues FLAG_AUTO_LOGIN_HTTP and clears flag, so login starts
                // roughly 1.8 s after the dialog appears.
                case FLAG_AUTO_LOGIN:
                    if (count > 2) {
                        handler.sendEmptyMessage(FLAG_AUTO_LOGIN_HTTP);
                        flag = false;
                    }
                    count++;
                    break;
                // Success sets AppConfig.isShow and saves the user to storage; then turnToIntent
                // receives the result's valid value and the activity finishes.
                case 5: //普通用户登陆成功
                    if (autodialog != null) {
                        autodialog.dismiss();
                    }
                    LoginMessage result = (LoginMessage) msg.obj;
                    AppConfig.isShow = true;
                    DZWSDK.saveUserToSd(DZWLoginActivity.this);
                    showMsg(Utils.getStr(DZWLoginActivity.this,
                            R.string.fh_login_success));
                    turnToIntent(result.getValid());
                    finish();
                    break;
                // Register success follows the same path without setting AppConfig.isShow.
                case 4: //第一次保存用户
                    if (autodialog != null) {
                        autodialog.dismiss();
                    }
                    LoginMessage result1 = (LoginMessage) msg.obj;
                    DZWSDK.saveUserToSd(DZWLoginActivity.this);
                    showMsg(Utils.getStr(DZWLoginActivity.this,
                            R.string.fh_login_success));
                    turnToIntent(result1.getValid());
                    finish();
                    break;

                // Reads the fields again, so an account picked from the popup during the countdown
                // is the one logged in.
                case FLAG_AUTO_LOGIN_HTTP:
                    user = mEdtuser.getText().toString();
                    password = mEdtpassword.getText().toString();
                    login(user, password);
                    break;
                // The left x is centerX minus half the width, the field's left edge; the y is
                // centerY plus half the height, its bottom edge. For a field spanning 40 to 440
                // across and 100 to 160 down, the popup is shown at (40, 160) over the linear
                // view.
                case 14:
                    mEdtuser.getGlobalVisibleRect(mRectSrc);
                    int leftX = mRectSrc.centerX() - mRectSrc.width() / 2;
                    int rightY = mRectSrc.centerY() + mRectSrc.height() / 2;
                    popupWindow.showAtLocation((View) findViewById(AppConfig.resourceId(DZWLoginActivity.this, "linear", "id")), Gravity.NO_GRAVITY, leftX, rightY);
                    break;
                // Failure closes any auto-login dialog and shows the text sent as msg.obj.
                case 20:
                    if (autodialog != null) {
                        autodialog.dismiss();
                    }
                    String failMsg = (String) msg.obj;
                    showMsg(failMsg);
                default:
                    break;
            }
        }
    };
}

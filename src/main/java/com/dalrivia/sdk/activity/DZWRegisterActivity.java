/*
 * Registers a new account in one of two modes that share one screen: by phone number with an SMS
 * code, or by user name and password. The mode is switched by swapping which of two layouts is
 * visible. Tapping the code button sends the SMS request and also starts a background thread that
 * drives a 60-second countdown through myHandler. Both server calls report back through sendData
 * onto handler, which either shows a message or, after a successful registration, sets AppConfig
 * flags and closes the activity. initView must run before any request, because it loads ver_id,
 * which every request sends.
 */
package com.dalrivia.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivia.sdk.R;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.event.SendEvent;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.LoginMessage;
import com.dalrivia.sdk.model.Msg;
import com.dalrivia.sdk.sdk.RequestContent;
import com.dalrivia.sdk.utils.Utils;

public class DZWRegisterActivity extends DZWBaseActivity implements OnClickListener{

	private Button mBtphoneregister;
	private Button mButcode;
	private Button mBtuserregister;
	private EditText mEdtiphone;
	/**
	 * Keeps the countdown thread looping; it is set true when a code is requested and set false by
	 * myHandler when the countdown ends.
	 */
	private boolean flag=true;
	private EditText mEdtcode;
	private ImageView mIgvback;
	private LinearLayout mLlphoneregister;
	private LinearLayout mLluserregister;
	private TextView mTviphoneregister;
	private ImageView mIgvuserback;
	private TextView mTvuserregister;
	private EditText mEduser;
	private EditText mEdpassword;
	private EditText mEdpassword2;
	private String password2;
	//验证码请求
	private ApiAsyncTask mCodeTask;
	private ApiAsyncTask mRegisterTask;
	/**
	 * Number of countdown ticks handled so far; the button shows 60 minus this value.
	 */
	private int j=0;
	private String phone;
	private String code;
	private String user;
	private String password;
	/**
	 * Agent value read through Utils in initView and sent with both the SMS request and the
	 * registration request.
	 */
	private String ver_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name at run time through AppConfig rather than
		// through generated R fields.
		setContentView(AppConfig.resourceId(this,"dzwphoneregister","layout"));
		initView();
		
	
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		mIgvback=(ImageView)findViewById(AppConfig.resourceId(this,"dzw_iphoneback","id"));
		mIgvuserback=(ImageView)findViewById(AppConfig.resourceId(this,"dzw_userback","id"));
		mTvuserregister=(TextView)findViewById(AppConfig.resourceId(this,"dzw_userregistertv","id"));
		mLlphoneregister=(LinearLayout)findViewById(AppConfig.resourceId(this,"dzw_phoneregisterl","id"));
		mLluserregister=(LinearLayout)findViewById(AppConfig.resourceId(this,"dzw_userregisterl","id"));
		mTviphoneregister=(TextView)findViewById(AppConfig.resourceId(this,"dzw_iphoneregister","id"));
		mEduser=(EditText)findViewById(AppConfig.resourceId(this,"dzw_edit_user","id"));
		mEdpassword=(EditText)findViewById(AppConfig.resourceId(this,"dzw_edit_password","id"));
		mEdtiphone=(EditText)findViewById(AppConfig.resourceId(this,"dzw_edit_iphone","id"));
		mButcode=(Button)findViewById(AppConfig.resourceId(this,"dzw_codebt","id"));
		mButcode.setOnClickListener(this);
		mIgvback.setOnClickListener(this);
		mIgvuserback.setOnClickListener(this);
		mTvuserregister.setOnClickListener(this);
		mTviphoneregister.setOnClickListener(this);	
		ver_id = Utils.getAgent(this);
		mBtphoneregister=(Button)findViewById(AppConfig.resourceId(this,"dzw_phoneregister","id"));
		mBtphoneregister.setOnClickListener(this);
		mEdtcode=(EditText)findViewById(AppConfig.resourceId(this,"dzw_edit_cord","id"));
		
		mBtuserregister=(Button)findViewById(AppConfig.resourceId(this,"dzw_userregisterbt","id"));
		mBtuserregister.setOnClickListener(this);
		mEdpassword2=(EditText)findViewById(AppConfig.resourceId(this,"dzw_edit_password2","id"));
	}
	/**
	 * 验证码倒计时
	 */
	private Handler myHandler = new Handler() {  
	    // Runs on the main thread for each 666 message from the countdown thread. Ticks arrive
	    // about 900 ms apart, so the first tick shows 60s. The tick where j reaches 60 comes about
	    // 54 seconds after the tap; it restores the red button, makes it clickable again and
	    // clears flag, which ends the thread's loop.
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {   
	         case 666:
	        	if (60-j==0) {
					mButcode.setClickable(true);
					flag=false;
					//验证码获取
					mButcode.setTextColor(getResources().getColor(AppConfig.resourceId(DZWRegisterActivity.this,"dzwfont_red", "color")));
					mButcode.setText("获取验证码");
					mButcode.setBackgroundResource(AppConfig.resourceId(DZWRegisterActivity.this,"dzwred_btn_style", "drawable"));
					j=0;
				}else {
					mButcode.setText((60-j)+"s");
				}
					j++;
	            break; 
	        } 
	    } 
	};
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// Both back controls only close the activity.
		if (v.getId()==AppConfig.resourceId(this,"dzw_iphoneback","id")) {
			finish();
		}else if (v.getId()==AppConfig.resourceId(this,"dzw_userback","id")) {
			finish();
		}else if (v.getId()==AppConfig.resourceId(this,"dzw_userregistertv","id")) {
			// The two forms share the screen, and these branches swap which one is visible.
			mLlphoneregister.setVisibility(View.GONE);
			mLluserregister.setVisibility(View.VISIBLE);
		}else if (v.getId()==AppConfig.resourceId(this,"dzw_iphoneregister","id")) {
			mLlphoneregister.setVisibility(View.VISIBLE);
			mLluserregister.setVisibility(View.GONE);
		}else if(v.getId()== AppConfig.resourceId(this,"dzw_codebt","id")){
			//验证码获取
			phone = mEdtiphone.getText().toString().trim();
			// With no phone number, neither the request nor the countdown starts.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
				return;
			}
			// The countdown starts right after the request is sent and does not depend on the
			// reply.
			getCode(phone);
			flag=true;
			// The button stays unclickable until myHandler's final tick, so taps cannot start a
			// second countdown thread in the meantime.
			mButcode.setClickable(false);
			//验证码获取
			mButcode.setText("60s");
			mButcode.setTextColor(getResources().getColor(AppConfig.resourceId(this,"dzw_background", "color")));
			mButcode.setBackgroundResource(AppConfig.resourceId(this,"dzwgray_btn_style", "drawable"));
			// The thread only posts tick messages. All button changes happen in myHandler on the
			// main thread, because Android views may only be touched there.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					while(flag){
						myHandler.sendEmptyMessage(666);
						try {
							Thread.sleep(900);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			
		}
	    else if(v.getId()==AppConfig.resourceId(this,"dzw_phoneregister","id")){
		    phone = mEdtiphone.getText().toString().trim();
	    	code = mEdtcode.getText().toString().trim();
	    	password2=mEdpassword2.getText().toString().trim();
			// Fields are checked in the order phone, code, password, and the first empty one stops
			// the request with a prompt.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(password2)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}
			 // The phone number is sent as the user name and the SMS code as code, and the last
			 // argument is left empty.
			 getRegister(phone, password2, code, "");
		}else if(v.getId()==AppConfig.resourceId(this,"dzw_userregisterbt","id")){
			user = mEduser.getText().toString().trim();
			password=mEdpassword.getText().toString().trim();
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(this, Utils.getStr(this, R.string.fh_input_account), Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, Utils.getStr(this, R.string.fh_input_password), Toast.LENGTH_LONG).show();
				return;
			}
			// Account registration has no SMS step, so the code argument is empty.
			getRegister(user, password, "", "");
		}
	}
	/**
	 * Receives results from getCode and getRegister. Code 3 shows the server message of a
	 * successful SMS request, 20 shows a plain error string, and 4 marks success in AppConfig and
	 * closes the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Msg m3 = (Msg) msg.obj;
				showMsg(m3.getMsg());
				break;
			case 4:
				 AppConfig.isShow=true;
				 AppConfig.isFirst=true;
				 finish();
				break;
			case 20:
				String smg = (String) msg.obj;
				showMsg(smg);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 验证码获取
	 */
	public void getCode(String mobile){
		mCodeTask =  RequestContent.get().startRequestSMS(this, AppConfig.appId, AppConfig.appKey, ver_id, mobile,"1" , new ApiRequestListener() {
			@Override
			public void onSuccess(Object result) {
				// A null result is treated like a connection failure, and a Msg whose result is
				// false passes its own message on as code 20.
				if (result != null) {
					Msg msgs = (Msg) result;
					if (msgs.getResult()) {
						sendData(3, result, handler);
					}else {			 	
					 	sendData(20, msgs.getMsg(), handler);
					}
				}else {
					sendData(20, Utils.getStr(DZWRegisterActivity.this, R.string.fh_failed_connect), handler);
				}
			}
			
			@Override
			public void onError(int error) {
				sendData(20, Utils.getStr(DZWRegisterActivity.this, R.string.fh_failed_connect), handler);
			}
		});
		
	}
	/**
	 * 注册
	 */
	public void getRegister(final String userName,final String userpass,String code,String regcode){
		// On success, the user name goes into AppConfig.tempMap with a password, which falls back
		// to code when userpass is empty. The login data is saved through Utils, code 4 is posted
		// to close the screen, and the registration events are sent with the new uid.
		mRegisterTask= RequestContent.get().startRegister(this, AppConfig.appId, AppConfig.appKey, ver_id, userName, userpass, code, regcode, new ApiRequestListener() {
			
			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					LoginMessage m = (LoginMessage) result;
					if (m.getResult()) {
						AppConfig.tempMap.put("user",userName);
						String tempPassword = userpass;
						if(TextUtils.isEmpty(userpass)){
							tempPassword =  code;
						}
						Utils.saveSeferencegameuser(DZWRegisterActivity.this, m);
						AppConfig.tempMap.put("password", tempPassword);
					    sendData(4, result, handler);
						SendEvent.fbRegistrationEvent(DZWRegisterActivity.this, m.getUid());
						SendEvent.registerEvent(DZWRegisterActivity.this, m.getUid());
						SendEvent.tabLoginEvent(m.getUid());
					}else{
						sendData(20, m.getMsg(), handler);
					}
				}else {
					sendData(20,Utils.getStr(DZWRegisterActivity.this, R.string.fh_failed_connect), handler);
				}
			}
			
			@Override
			public void onError(int error) {
				// The error number is appended to the connection-failure text; for example, error
				// 500 yields that text followed by 500.
				sendData(20, Utils.getStr(DZWRegisterActivity.this, R.string.fh_failed_connect)+error, handler);
			}
		});
	}

}

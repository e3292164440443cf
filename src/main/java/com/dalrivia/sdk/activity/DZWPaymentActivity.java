/*
 * Runs a payment screen: it reads a PayInfo parcel from the launching intent, sends an init
 * request through PayRequest, and then reacts to codes posted to its Handler. Code 6 carries a
 * PayConfig that either hides the method grid and requests "google" at once, or fills the grid so
 * a tap sends a pay request for the chosen method. Code 8 opens a web payment screen whose result
 * returns through onActivityResult into a ResultDialog, and code 101 starts GooglePayTask. Closing
 * reports "close" to DZWSDK.handler. onCreate fills the fields in initData before initView and the
 * requests read them.
 */
package com.dalrivia.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivia.sdk.adapter.PaymethodAdapter;
import com.dalrivia.sdk.common.DZWSDK;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.model.PayConfig;
import com.dalrivia.sdk.model.PayData;
import com.dalrivia.sdk.model.PayInfo;
import com.dalrivia.sdk.model.PayMsg;
import com.dalrivia.sdk.pay.GooglePayTask;
import com.dalrivia.sdk.sdk.PayRequest;
import com.dalrivia.sdk.utils.LogUtil;
import com.dalrivia.sdk.view.ResultDialog;

import java.util.ArrayList;
import java.util.List;

public class DZWPaymentActivity extends DZWBaseActivity {

    private ImageView mdzwback;
    public int appId;
    public String appKey = "";
    public String agent = "";
    public String serverId = "";
    public String billNo = "";
    public String amount = "";
    public String extraInfo = "";
    public String subject = "";
    public String uid = "";
    public String orientation = "";
    public String pt = "";
    public String gudinjine = "";
    public String productId = "";
    private TextView mdzwusername, mdzwmoney, mdzwpingtai, mdzwqq;
    private TextView mdzwphone;
    private GridView mdzwcardgrid;
    /**
     * Starts as the empty list made in initData and is swapped for the config's list in
     * initConfigData; the grid click reads it by position, so it must stay the list the adapter
     * shows.
     */
    private List<PayData> mdzwpaydataList;
    private PaymethodAdapter mdzwPaymethodAdapter;
    private ApiAsyncTask mdzwpaytask;
    private ApiAsyncTask mdzwinittask;
    private String rolename;
    private String level;
    private String gameuid;
    private String roleid;
    /**
     * Kept as a field because handler code 101 passes it to GooglePayTask.
     */
    public PayInfo payInfo;
    private GooglePayTask mGooglePayTask;
    private RelativeLayout mPayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are resolved by name and type through AppConfig.resourceId
        // rather than compiled resource constants.
        setContentView(AppConfig.resourceId(this, "dzwpay", "layout"));
        initData();
        initView();
        // GooglePayTask shares this activity's handler, so its outcomes come back as messages
        // below; it is built before requestHttp so it exists for code 101.
        mGooglePayTask = new GooglePayTask(this, handler);
        requestHttp();

    }

    private ResultDialog mdzwresultdialog;

    /**
     * Created on the thread running onCreate, so each case runs there and can touch views
     * directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtil.d("msg:" + msg.what);
            switch (msg.what) {
                case 6:
                    PayConfig obpayconfig = (PayConfig) msg.obj;
                    initConfigData(obpayconfig);
                    break;
                // Shows the text and finishes without calling callBack, unlike the close paths
                // elsewhere.
                case 7: {
                    String res = (String) msg.obj;
                    showMsg(res);
                    finish();
                }
                break;
                case 8: {
                    PayMsg mpaymsg = (PayMsg) msg.obj;
                    // Request code 10 is the value onActivityResult checks both to re-arm ispay
                    // and to read the result.
                    turnToActivity(10, mpaymsg.getPayUrl());
                }
                break;
                case 9: {
                    String res = (String) msg.obj;
                    showResult(res);
                }
                break;
                case 18:
                    PayMsg payMsg = (PayMsg) msg.obj;
                    showResult(payMsg.getMsg());
                    break;
                case 101:
                    LogUtil.d("谷歌支付");
                    mGooglePayTask.googlePay(payInfo);

                    break;
                case 102:
                    String res_msg = (String) msg.obj;
                    showResult(res_msg);
                    break;
            }

        }
    };

    private void initView() {
        mdzwback = (ImageView) findViewById(AppConfig.resourceId(this, "dzw_backiv", "id"));
        mdzwusername = (TextView) findViewById(AppConfig.resourceId(this, "dzw_usernametv", "id"));
        mdzwmoney = (TextView) findViewById(AppConfig.resourceId(this, "dzw_moneytv", "id"));
        mdzwpingtai = (TextView) findViewById(AppConfig.resourceId(this, "dzw_pingtaitv", "id"));
        mdzwqq = (TextView) findViewById(AppConfig.resourceId(this, "dzw_qqtv", "id"));
        mdzwphone = (TextView) findViewById(AppConfig.resourceId(this, "dzw_iphoentv", "id"));
        mdzwcardgrid = (GridView) findViewById(AppConfig.resourceId(this, "dzw_cardgrid", "id"));
        mPayLayout = (RelativeLayout) findViewById(AppConfig.resourceId(this, "pay_layout", "id"));
        mdzwPaymethodAdapter = new PaymethodAdapter(DZWPaymentActivity.this, mdzwpaydataList);
        mdzwcardgrid.setAdapter(mdzwPaymethodAdapter);
        mdzwcardgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes the current list; initConfigData rebuilds the adapter from the
                // same list so the two stay in step.
                PayData paydata = mdzwpaydataList.get(position);
                // Stored in AppConfig before the request goes out.
                AppConfig.payType = paydata.getPaychar();
                // "platform" goes out with paytarget "2" and every other method with "5", each
                // with its own paychar.
                if (paydata.getPaychar().equals("platform")) {
                    requestpayHttp("2", "" + paydata.getPaychar());
                } else {
                    requestpayHttp("5", "" + paydata.getPaychar());
                }

            }
        });
        mdzwback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow reports "close" to the SDK before finishing, the same as the
                // result dialog's close button.
                callBack("close");
                finish();
            }
        });
    }

    public void initData() {
        if (getIntent() != null) {
            payInfo = getIntent().getParcelableExtra("dzw_pay_info");
            appId = payInfo.getAppid();
            appKey = payInfo.getAppKey();
            agent = payInfo.getAgent();
            serverId = payInfo.getServerid();
            billNo = payInfo.getBillno();
            amount = payInfo.getAmount();
            extraInfo = payInfo.getExtrainfo();
            subject = payInfo.getSubject();
            uid = payInfo.getUid();
            productId = payInfo.getProductId();
            pt = "0";
            // A null or empty uid from the caller falls back to the globally stored AppConfig.uid.
            if (uid == null || uid.equals("")) {
                uid = AppConfig.uid;
            }
            rolename = payInfo.getRolename();
            level = payInfo.getRolelevel();
            roleid = payInfo.getRoleid();

            // Left empty, so the grid shows nothing until initConfigData supplies methods.
            mdzwpaydataList = new ArrayList<PayData>();
        }

    }

    private void requestHttp() {
        // This is the init call: "1" sits in the paytarget position and "" in the paychar position
        // that requestpayHttp fills.
        PayRequest.get().handleData(DZWPaymentActivity.this,
                        appId,
                        appKey,
                        agent,
                        billNo,
                        uid,
                        amount,
                        "1",
                        "",
                        serverId,
                        extraInfo,
                        subject,
                        "",
                        rolename,
                        level,
                        gameuid,
                        roleid,
                        "",
                        handler);
        // Each request call here and in requestpayHttp comes right after a handleData call that
        // passes this activity's values.
        PayRequest.get().initRequest(mdzwinittask);

    }

    public void initConfigData(PayConfig obpayconfig) {  //数据重新赋值并刷新适配器。
        Log.d("dzw", "initConfigData: " + obpayconfig.getChangepay());
        // A changepay of 0 skips method choice: the list is hidden and the pay request goes out
        // with target "5" and paychar "google", the same pair a grid tap on "google" would send.
        if (obpayconfig.getChangepay() == 0) {
            mPayLayout.setVisibility(View.INVISIBLE);//隐藏支付方式列表
            requestpayHttp("5", "google");//直接发起google支付。
        } else {
            try {
                mPayLayout.setVisibility(View.VISIBLE);//打开列表
                mdzwpaydataList = obpayconfig.getPaylist();
                // A fresh adapter is built for the new list and set on the grid, which is how the
                // grid picks up the replaced list.
                mdzwPaymethodAdapter = new PaymethodAdapter(DZWPaymentActivity.this,
                        mdzwpaydataList);

                mdzwPaymethodAdapter.notifyDataSetChanged();
                mdzwcardgrid.setAdapter(mdzwPaymethodAdapter);
                // The shown money is the integer amount times the config rate; a non-numeric
                // amount throws here, the empty catch swallows it, and the labels below keep their
                // previous text.
                mdzwmoney.setText("" + Integer.parseInt(amount) * obpayconfig.getRate());
                mdzwpingtai.setText("" + obpayconfig.getMoney());
                mdzwqq.setText("" + AppConfig.initMap.get("qq"));
                mdzwphone.setText(AppConfig.initMap.get("phone"));
                String showName = AppConfig.userName;
                // An absent user name falls back to showing the uid.
                if (showName == null || showName.equals("")) {  //如果用户名为null或者为空，显示用户uid给用户看。
                    showName = AppConfig.uid;
                }
                mdzwusername.setText("" + showName);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Same handleData argument order as requestHttp, with paytarget and paychar replacing the fixed
     * "1" and "".
     */
    private void requestpayHttp(String paytarget, String paychar) {
        PayRequest.get().handleData(DZWPaymentActivity.this,
                        appId,
                        appKey,
                        agent,
                        billNo,
                        uid,
                        amount,
                        paytarget,
                        paychar,
                        serverId,
                        extraInfo,
                        subject,
                        "",
                        rolename,
                        level,
                        gameuid,
                        roleid,
                        "",
                        handler);
        // Sends the pay request; compared with requestHttp, only this call and the paytarget and
        // paychar values differ.
        PayRequest.get().CenterToPayRequest(mdzwpaytask);
    }

    /**
     * @param requestCode 用于返回到onActivityResult()方法接收到的对应请求码
     */
    public void turnToActivity(int requestCode, String url) {
        // ispay lets only one web payment screen open at a time; onActivityResult sets it back
        // when that screen returns, with or without data.
        if (ispay) {
            // The web screen gets the URL and the request code under "type".
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("type", requestCode);
            intent.setClass(DZWPaymentActivity.this, DZWpayWebActivity.class);
            startActivityForResult(intent, requestCode);
            ispay = false;
        }

    }

    /**
     * Starts true so the first payment URL can open a web screen.
     */
    private Boolean ispay = true;

    public void showResult(String msg) {
        // The dialog is built and shown only while the field is null and the field is never
        // cleared, so once one result is shown, later calls show nothing; for example a web result
        // after a code 9 message is dropped.
        if (mdzwresultdialog == null) {
            mdzwresultdialog = new ResultDialog(this, getResources().getIdentifier("dzw_MyDialog", "style",
                    getPackageName()), msg, new ResultDialog.ResultListener() {
                @Override
                public void onClick(String str) {
                    // Only the "close" answer is handled; it dismisses, reports "close" and
                    // finishes.
                    if (str.equals("close")) {
                        mdzwresultdialog.dismiss();
                        callBack("close");
                        finish();
                    }
                }
            });
            // Not cancelable, so the back key cannot dismiss it and the close button is the way
            // out.
            mdzwresultdialog.setCancelable(false);
            mdzwresultdialog.show();

        }
    }

    /**
     * 页面返回调用
     *
     * @param re 回调的返回类型
     */
    public void callBack(String re) {
        // The SDK callback gets what 2 with the result string.
        Message message = new Message();
        // The result string, for example "close", travels as obj with what 2.
        message.obj = re;
        message.what = 2;
        DZWSDK.handler.sendMessage(message);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ispay is reset before the null check so that returning with no data still lets the next
        // payment URL open.
        if (requestCode == 10) {
            ispay = true;
        }
        if (data == null) {
            return;
        }
        // A returned "result" extra is shown in the result dialog.
        if (requestCode == 10) {
            String result = data.getStringExtra("result");
            showResult(result);
        }

    }


    /**
     * The back key reports "close" first, then leaves the default handling to run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callBack("close");
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes GooglePayTask's database when the screen is destroyed, after the superclass
        // teardown.
        mGooglePayTask.closeDataBase();
    }
}

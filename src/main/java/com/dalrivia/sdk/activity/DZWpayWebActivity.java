/*
 * Shows a payment page in a full-screen WebView and hands payment-app links off to other apps.
 * onCreate reads the page address and a result code from the intent extras, finds the views in
 * initPage, then configures the WebView and loads the page in initWebView. Leaving, whether by the
 * back control or the Back key, goes through sendData. It asks the server for the state of
 * AppConfig.order_id and sends purchase events when the order reports status "0". It then returns
 * the server message to the caller under the result code the activity was started with.
 */
package com.dalrivia.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrivia.sdk.R;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.event.SendEvent;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.CheckPayMsg;
import com.dalrivia.sdk.sdk.RequestContent;
import com.dalrivia.sdk.utils.JsInterface;
import com.dalrivia.sdk.utils.Utils;

public class DZWpayWebActivity extends Activity implements View.OnClickListener
{

    private WebView webView;
    private LinearLayout progress;
    private String url = "";
    /**
     * Result code passed to setResult when the order check succeeds; it comes from the "type"
     * extra.
     */
    private int type;
    private LinearLayout backBtn;
    private Boolean isalipay=false;

    /**
     * Posted when the page reaches 100 percent progress; handler's switch has no action for it.
     */
    private static final int FLAG_WEB_SUCCESS = 22;
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FLAG_WEB_SUCCESS:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The intent must carry extras, since b is read without a null check.
        Bundle b = getIntent().getExtras();
        // The layout is found by name in the host package's resources rather than through R.
        int vid = getResources().getIdentifier("dzwrecharge_web_land",
            "layout", getPackageName());
        setContentView(vid);
        url = b.getString("url");
        type = b.getInt("type");
        // initPage must run first, because initWebView uses the webView it finds and ends by
        // loading url.
        initPage();
        initWebView();
    }

    // 初始化浏览器
    private void initWebView()
    {
     
        // 隐藏滚动条
        webView.setVerticalScrollBarEnabled(false);
        // 不支持缩放
        webView.getSettings().setSupportZoom(false);
        // 关闭密码保存提醒功能
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);

        // 启用 javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        // Scripts in the loaded page can call the JsInterface methods through the global name
        // AndroidWebView.
        webView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
        // 设置支持使用js打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.requestFocus(View.FOCUS_DOWN);
        // Focus is requested on touch so the page's input fields can take keyboard input.
        // Returning false leaves the touch itself to the WebView.
        webView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {

            // Here handler is the SslErrorHandler parameter, which shadows the field. Both dialog
            // buttons call cancel, so a page with a certificate error is not loaded whichever
            // button is pressed; the buttons differ only in label.
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(DZWpayWebActivity.this);
                builder.setMessage(Utils.getStr(DZWpayWebActivity.this,
                    R.string.fh_notification_error_ssl_cert_invalid));
                builder.setPositiveButton(Utils.getStr(DZWpayWebActivity.this, R.string.fh_sure),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            handler.cancel();
                        }
                    });
                builder.setNegativeButton(Utils.getStr(DZWpayWebActivity.this, R.string.fh_cancel),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            handler.cancel();
                        }
                    });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {

                Intent intent;
                // Links are matched in order: payment-app schemes first, then the isalipay mode,
                // then WeChat pay, then any other non-http scheme. Only http or https links fall
                // through to the default handling.
                if (url.startsWith("intent://")
                    || url.startsWith("alipays://"))
                {
                    try
                    {
                    	isalipay=true;
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector drops any explicit target named in the
                        // link, so the system resolves the intent itself.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // A request code of -1 asks for no result. Failures to start are only
                        // logged, and true is returned either way, so the WebView does not try to
                        // load the scheme.
                        startActivityIfNeeded(intent, -1);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }else if(isalipay){
                	view.loadUrl(url);
                	return true;
                }
                // 微信支付
                else if (url.startsWith("weixin://wap/pay"))
                {
                    try
                    {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.getContext().startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        // Any failure to parse or start the WeChat intent is reported to the user
                        // as WeChat not being installed.
                        Toast.makeText(DZWpayWebActivity.this, "请安装微信", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    return true;
                }
                // 处理自定义scheme
                else if (!url.startsWith("weixin://wap/pay") &&
                		!url.startsWith("http:") && !url.startsWith("https:"))
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }
                else
                {
                    // Plain web links return the default, letting the WebView load them itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

        });
        // 加载完成通知
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                if (newProgress == 100)
                {
                    Message msg = new Message();
                    msg.what = FLAG_WEB_SUCCESS;
                    handler.sendMessage(msg);
                }
            }
        });
        webhtml(url);
    }

    /**
     * 加载页面
     */
    private void webhtml(String url)
    {
        try
        {
            // Load errors thrown here are only logged, and the activity stays open.
            webView.loadUrl(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initPage()
    {
        webView = (WebView) findViewById(getResources().getIdentifier("webview", "id", getPackageName()));
        backBtn = (LinearLayout) findViewById(getResources()
            .getIdentifier("web_backbtn", "id", getPackageName()));
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == getResources().getIdentifier(
        		"web_backbtn", "id", getPackageName()))
        {
           sendData(type);
        }
    }

	/**
	 * The type parameter shadows the field; both callers pass the field's value.
	 */
	private void sendData(final int type){
        RequestContent.get().startCheckOrder(this, AppConfig.appId, 
        		AppConfig.appKey, AppConfig.order_id, new ApiRequestListener() {
        	
        	@Override
        	public void onSuccess(Object result) {
        	    CheckPayMsg msg = (CheckPayMsg)result;
        	    // Purchase events are sent only when the check succeeds and the status is "0",
        	    // using the order id and the amount the server returns.
        	    if(msg.isResult()){
        	    	if("0".equals(msg.getStatus())){
        	    		SendEvent.purchaseEvent(DZWpayWebActivity.this,AppConfig.order_id,msg.getMoney());
        	    		SendEvent.tabPurchaseEvent(DZWpayWebActivity.this, AppConfig.order_id, msg.getMoney());
        	    	}
        	    }
        	    // The result is set whether or not the order was paid, so the server message is
        	    // passed back after every successful check.
        	    Intent intent = new Intent();
        	    intent.putExtra("result", msg.getMsg());
        	    setResult(type, intent);
        	    finish();
        	}
        	
        	@Override
        	public void onError(int error) {
        		// After a failed check, the activity closes without calling setResult, so the
        		// caller receives the default canceled result.
        		finish();
        	}
        });
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, and the activity closes only when the order check replies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendData(type);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

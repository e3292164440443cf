/*
 * Runs an in-app purchase through the Play Billing client and reports it to the game server.
 * googlePay stores the PayInfo and connects; the product's SkuDetails are then fetched and the
 * billing flow is launched. onPurchasesUpdated passes each purchase to handlePurchase, which
 * consumes it, saves a record through PurchaseDBDao and calls reportService. A record is deleted
 * only after the server check passes, so queryPurchaseHistory can report the rest again later.
 * Outcomes reach the caller as PayRequest.sendData messages on mHandler.
 */
package com.dalrivia.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalrivia.sdk.R;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.event.SendEvent;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.GoogleCheck;
import com.dalrivia.sdk.model.PayInfo;
import com.dalrivia.sdk.sdk.PayRequest;
import com.dalrivia.sdk.sdk.RequestContent;
import com.dalrivia.sdk.utils.LogUtil;
import com.dalrivia.sdk.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class GooglePayTask {

    private Activity mActivity;

    private Context mContext;

    private Handler mHandler;

    /**
     * Set by googlePay and reused for reconnects and for the price in saved records; it stays null
     * when purchases are only restored.
     */
    private PayInfo mPayInfo;

    /**
     * Assigned on the first save or history query; closeDataBase does nothing while it is null.
     */
    private PurchaseDBDao mPurchaseDBDao;

    private CallbackManager mCallbackManager;

    private BillingClient mBillingClient;

    /**
     * context must be an Activity, because init casts it and both the billing flow and the share
     * dialog use it as one.
     */
    public GooglePayTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        init();
    }

    private void init() {
        mActivity = (Activity) mContext;
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build();
    }

    /**
     * Receives every billing flow result and routes it by response code to handling, restore,
     * reconnect or an error message.
     */
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            LogUtil.e("onPurchasesUpdated code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage());
            // OK with a null purchase list falls through to the final else branch and sends the
            // error message.
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, true);
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                LogUtil.d("支付取消");
                PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_pay_cancel), mHandler);
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                //如果用户再次购买非消耗类商品
                queryPurchase();
            } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                // On a disconnect the whole flow restarts with the last PayInfo, from connection
                // through SKU lookup.
                linkGoogle(mPayInfo);
            } else {
                PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_pay_err), mHandler);
            }
        }
    };

    public void googlePay(PayInfo payInfo) {
        // The IS_PAY_TEST meta-data must be present; when it is missing or empty, a
        // SecurityException is thrown before any billing call.
        if (TextUtils.isEmpty(Utils.getMetaData(mContext, "IS_PAY_TEST"))) {
            throw new SecurityException("====Manifest未填写IS_PAY_TEST值(1为测试订单，0为正式订单)=======");
        }
        mPayInfo = payInfo;
        linkGoogle(mPayInfo);
    }


    public void closeDataBase() {
        if (mPurchaseDBDao != null) {
            mPurchaseDBDao.closeDataBase();
        }
    }

    private void linkGoogle(final PayInfo payInfo) {
        // startConnection runs for every payment and every reconnect, and its result arrives
        // asynchronously.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    LogUtil.d("linkGoogle:" + payInfo.getProductId());
                    queryPurchases(payInfo.getProductId());
                } else {
                    PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_failed_connect_google), mHandler);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_failed_connect_google), mHandler);
            }
        });
    }


    /**
     * Writes the consumed purchase to the local database first and only then reports it, so a
     * failed report leaves the record for a later retry.
     */
    private void savePurchaseHistory(Purchase purchase, boolean showToast) {
        LogUtil.d("savePurchaseHistory");
        mPurchaseDBDao = PurchaseDBDao.getInstance(mContext);
        mPurchaseDBDao.openDataBase();

        // Each purchase is its own record, also when it is restored without a googlePay call.
        PurchaseDomain purchaseDomain = new PurchaseDomain();
        purchaseDomain.setSku(purchase.getSku());
        purchaseDomain.setSignature(purchase.getSignature());
        purchaseDomain.setPurchaseToken(purchase.getPurchaseToken());
        purchaseDomain.setPurchaseTime("" + purchase.getPurchaseTime());
        purchaseDomain.setPurchaseState("" + purchase.getPurchaseState());
        purchaseDomain.setOriginalJson(purchase.getOriginalJson());
        purchaseDomain.setOrderId(purchase.getOrderId());
        purchaseDomain.setDeveloperPayload(purchase.getDeveloperPayload());
        // The game order id and user name are taken from AppConfig at save time, not when the
        // purchase started.
        purchaseDomain.setGameOrderId(AppConfig.order_id);
        // A restored purchase has no PayInfo, so its price is not known and is stored empty.
        purchaseDomain.setGamePrice(mPayInfo == null ? "" : mPayInfo.getAmount());
        purchaseDomain.setUserName(AppConfig.userName);

        mPurchaseDBDao.insertData(purchaseDomain);

        //上报服务器
        reportService(purchaseDomain, showToast);
    }

    /**
     * 查询本地保存的已消耗但未上报的购买记录
     * 逐条重新上报服务器
     */
    public void queryPurchaseHistory() {
        mPurchaseDBDao = PurchaseDBDao.getInstance(mContext);
        mPurchaseDBDao.openDataBase();
        List<PurchaseDomain> list = mPurchaseDBDao.queryDataList();
        // With no stored records it returns without sending any message.
        if (list == null || list.size() == 0) {
            return;
        }
        LogUtil.e("消费成功未上报数据:" + list.size());
        // Each record is retried with showToast false, so success sends nothing, while a failed
        // check or request still sends code 9.
        for (PurchaseDomain domain : list) {
            reportService(domain, false);
        }
    }

    private void reportService(final PurchaseDomain purchase, final boolean showToast) {
        LogUtil.d("reportService");
        // Each record names its own game order, also in the retries of queryPurchaseHistory.
        RequestContent.get().googleCheckOrder(mActivity, AppConfig.appId, AppConfig.appKey, purchase.getGameOrderId(), purchase, new ApiRequestListener() {
            @Override
            public void onSuccess(Object msg) {
                GoogleCheck googleCheck = (GoogleCheck) msg;
                LogUtil.d("reportService:" + googleCheck.toString());
                if (googleCheck.isResult()) {
                    LogUtil.d("purchase:" + purchase.getOrderId());
                    // The record is deleted by Google order id, so later queryPurchaseHistory
                    // calls skip it.
                    mPurchaseDBDao.deleteData(purchase.getOrderId());
                    //服务器校验通过
                    if (showToast) {
                        PayRequest.sendData(102, Utils.getStr(mContext, R.string.fh_pay_success), mHandler);
                    }
                    // Both events use the server's otheramount, not the locally stored price.
                    SendEvent.purchaseEvent(mActivity, purchase.getOrderId(), "" + googleCheck.getOtheramount());
                    SendEvent.tabPurchaseEvent(mActivity, purchase.getOrderId(), "" + googleCheck.getOtheramount());
                } else {
                    //服务器校验失败
                    if (mHandler != null) {
                        PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_pay_fail), mHandler);
                    }
                }
            }

            @Override
            public void onError(int error) {
                LogUtil.e("reportService:" + error);
                // A request error leaves the database record in place for queryPurchaseHistory.
                PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_pay_err), mHandler);
            }
        });

    }

    private void queryPurchases(final String purchaseId) {
        // Two SKU ids are queried, but only the one equal to purchaseId is used; if the response
        // holds only the other, product-not-found is reported.
        List<String> skuList = new ArrayList<>();
        skuList.add(purchaseId);
        skuList.add("gas");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null or empty list, including the one an error response gives, is reported as
                // product not found.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    SkuDetails skuDetail = null;
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (purchaseId.equals(skuDetails.getSku())) {
                            skuDetail = skuDetails;
                        }
                    }
                    if (skuDetail != null) {
                        pay(skuDetail);
                    } else {
                        PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_product_no_found), mHandler);
                    }
                } else {
                    PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_product_no_found), mHandler);
                }
            }
        });
    }


    private void pay(SkuDetails skuDetails) {
        LogUtil.d("啟動支付");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The purchase result arrives later in mPurchasesUpdatedListener, not here.
        mBillingClient.launchBillingFlow(mActivity, flowParams);
    }


    private void handlePurchase(final Purchase purchase, final boolean showToast) {
        // Only PURCHASED purchases go on; pending or unspecified ones are ignored and send no
        // message.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledged purchases are skipped, so a restore does not consume or report them
            // again.
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // The purchase is consumed before it is saved and reported; a failed consume sends
                // a message only when showToast is true.
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            savePurchaseHistory(purchase, showToast);
                        } else {
                            if (showToast) {
                                PayRequest.sendData(9, Utils.getStr(mContext, R.string.fh_consumption_fail), mHandler);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 恢复购买项目
     * 如果找到任何有效购买，则调用handlePurchase
     */
    public void queryPurchase() {
        // A synchronous query of owned in-app purchases; each one is handled with showToast false,
        // so the flow sends no success message.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingResponseCode.OK && !purchasesResult.getPurchasesList().isEmpty()) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                handlePurchase(purchase, false);
            }
        }
    }


    public void facebookShare() {
        // Builds the link content and shows the share dialog in automatic mode on mContext, cast
        // to an Activity.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("")).build();
        ShareDialog shareDialog = new ShareDialog((Activity) mContext);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }
}

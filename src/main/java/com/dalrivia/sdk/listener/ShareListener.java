/*
 * Callback with three argument-less outcomes: success, failure and cancellation.
 */
package com.dalrivia.sdk.listener;

/*****************************************************
 * @desc  分享回调监听
 *****************************************************/
public interface ShareListener {
    void onSuccess();
    void onFail();
    void onCancel();
}

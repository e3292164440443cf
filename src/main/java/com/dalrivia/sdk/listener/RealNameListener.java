/*
 * Two-method callback that reports success or failure, each with a message string.
 */
package com.dalrivia.sdk.listener;

public interface RealNameListener {

    void onSuccess(String msg);

    void onFail(String msg);
}

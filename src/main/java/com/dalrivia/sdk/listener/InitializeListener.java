/*
 * Two-method callback that reports success or failure, each with a message string.
 */
package com.dalrivia.sdk.listener;

public interface InitializeListener {

	public void Success(String msg);

	public void fail(String msg);
}

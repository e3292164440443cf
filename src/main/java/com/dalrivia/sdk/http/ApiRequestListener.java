/*
 * Callback that receives either a parsed response or an integer error code.
 */
package com.dalrivia.sdk.http;

public interface ApiRequestListener {
	
	public void onSuccess(Object object);
	
	public void onError(int code);
}

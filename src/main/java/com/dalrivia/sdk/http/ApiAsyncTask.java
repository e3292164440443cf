/*
 * Base for request threads that subclasses implement with run and cancel.
 */
package com.dalrivia.sdk.http;

public abstract class ApiAsyncTask extends Thread{
	
	public abstract void run();
	

	public abstract void cancel(boolean interrupt);
	
}

/*
 * Makes one signed call to the SDK's web API on a worker thread and reports the outcome to a
 * listener. The constructor only stores the address, listener, parameters and key. run builds an
 * HTTP client with connect and read timeouts, and gets the signed form from signedForm. It then
 * sends the form as a GET query or a POST body, depending on WebApi.HttpTypeMap, and passes either
 * the parsed reply or a status code to the listener. cancel can be called from another thread and
 * sets a flag that run checks before it reports.
 */
package com.dalrivia.sdk.http;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.dalrivia.sdk.config.WebApi;
import com.dalrivia.sdk.utils.LogUtil;

/**
 * Sends one request of the SDK's web API on its own thread: the parameters as a form, signed
 * with the game key ("sign" = MD5 of the sorted "name=value" pairs joined by "&" followed by the
 * key), the reply parsed by ApiResponseFactory and handed to the listener.
 */
public class ApiTask extends ApiAsyncTask {
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private String url;
	private ApiRequestListener listener;
	private Map<String, Object> params;
	private String key;
	/**
	 * volatile so that run sees a flag set by cancel on another thread without any locking.
	 */
	private volatile boolean cancelled = false;

	public ApiTask(String url, ApiRequestListener listener, Map<String, Object> params, String key) {
		this.url = url;
		this.listener = listener;
		this.params = params;
		this.key = key;
	}

	@Override
	public void run() {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			client.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new SSLSocketFactoryEx(trustStore), 443));
			client.getParams().setIntParameter("http.connection.timeout", TIMEOUT);
			client.getParams().setIntParameter("http.socket.timeout", TIMEOUT);
			List<NameValuePair> pairs = signedForm();
			HttpUriRequest request;
			// Only addresses mapped to "get" use a query string; any other value, or no entry at
			// all, sends a POST.
			if ("get".equals(WebApi.HttpTypeMap.get(url))) {
				request = new HttpGet(url + "?" + URLEncodedUtils.format(pairs, "UTF-8"));
			} else {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				request = post;
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Checked after the reply arrives, so a task cancelled while it waited reports neither
			// success nor error.
			if (cancelled) {
				return;
			}
			if (status == HttpStatus.SC_OK) {
				listener.onSuccess(ApiResponseFactory.handleResponse(url, response));
			} else {
				// A non-200 status reaches the listener as the HTTP code itself, for example 404,
				// while -1 below means an exception was thrown, including a timeout or a signing
				// failure.
				listener.onError(status);
			}
		} catch (Exception e) {
			LogUtil.e("ApiTask " + url + ": " + e);
			if (!cancelled) {
				listener.onError(-1);
			}
		}
	}

	/**
	 * A null value becomes "", and the TreeMap sorts keys in String order, so the signed text does
	 * not depend on the caller's map order. For example, {b=2, a=1} with key k signs "a=1&b=2&k".
	 */
	private List<NameValuePair> signedForm() throws Exception {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			sorted.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
		}
		StringBuilder text = new StringBuilder();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Each pair goes into both the signed text and the form, in the same sorted order, so the
		// server can rebuild the text from the form.
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		text.append(key);
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
		// The "sign" pair is added after the loop, so it is never part of the text it signs.
		// Signum 1 makes BigInteger read the digest as unsigned, and %032x pads with leading zeros
		// so the result is always 32 hex digits.
		pairs.add(new BasicNameValuePair("sign", String.format("%032x", new BigInteger(1, digest))));
		return pairs;
	}

	@Override
	public void cancel(boolean interrupt) {
		// The flag is set first so that run skips the listener when it resumes. Without interrupt
		// the request runs to completion and only its report is dropped.
		cancelled = true;
		if (interrupt) {
			interrupt();
		}
	}
}

package com.dalrivia.sdk.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class HttpUtils {

	/**
	 * The body of the response, or an empty stream when it has none or cannot be read.
	 */
	public static InputStream getInputStreamResponse(HttpResponse response) {
		// This never returns null, so callers can read the result without a check. A read error is
		// printed and gives the same empty stream.
		try {
			if (response.getEntity() != null) {
				return response.getEntity().getContent();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ByteArrayInputStream(new byte[0]);
	}
}

// Stand-in for the Facebook SDK (not served here): only what the SDK calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

// Stand-in for the Facebook SDK (not served here): only what the SDK calls.
package com.facebook;

/**
 * A sign-in that Facebook refused, as opposed to one that failed on the way.
 */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}

// Stand-in for Google sign-in (a sign-in service, not rebuilt): only what the SDK calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Reads the account picker's answer: a result carrying EXTRA_ID is that account; without one,
 * the sign-in failed with EXTRA_STATUS (SIGN_IN_CANCELLED when the answer has none).
 */
public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_STATUS = "status";
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra(EXTRA_ID) != null) {
            return Task.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID)));
        }
        int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
        return Task.forException(new ApiException(status));
    }
}

/*
 * Tests Facebook and Google sign-in from the login screen. signIn taps a button, takes the Intent
 * the screen started for a result, and feeds a chosen result code and answer back through
 * Robolectric. A Facebook answer with the same user id must log in the same uid again. A Google
 * answer must log in as an account named google_ plus its id. A cancel, a missing id or a Google
 * status code must only raise a toast and add nothing to results.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalrivia.sdk.activity.DZWLoginActivity;
import com.dalrivia.sdk.config.AppConfig;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ThirdPartyLoginTest extends SdkTestBase {

    /** Taps the button, then answers the sign-in screen that it started. */
    private void signIn(DZWLoginActivity screen, String button, int resultCode, Intent answer) {
        view(screen, button).performClick();
        // receiveResult sends the answer to the screen's onActivityResult, matched to the request
        // by that request's Intent.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, resultCode, answer);
    }

    @Test
    public void facebookLoginFindsTheSameAccountAgain() {
        init();
        Intent answer = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-42");
        signIn(openLogin(), "dzw_facebook_login", Activity.RESULT_OK, answer);
        String uid = lastLogin().getUid();
        assertEquals("success", lastLogin().getResult());
        // Cleared so that lastLogin below reads the second login's result and not the first.
        results.clear();
        DZWLoginActivity again = openLogin();
        // the account is saved now: the player stops its automatic login first
        view(ShadowDialog.getLatestDialog(), "dzw_auto_cancel").performClick();
        signIn(again, "dzw_facebook_login", Activity.RESULT_OK, answer);
        assertEquals(uid, lastLogin().getUid());
    }

    @Test
    public void googleLoginRegistersTheGoogleAccount() {
        init();
        signIn(openLogin(), "dzw_google_login", Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7"));
        // The account name is google_ followed by the EXTRA_ID value, here g-7, giving google_g-7.
        assertEquals("success", lastLogin().getResult());
        assertEquals("google_g-7", AppConfig.userName);
    }

    @Test
    public void cancelledOrFailedSignInsOnlyToast() {
        init();
        DZWLoginActivity screen = openLogin();
        signIn(screen, "dzw_facebook_login", Activity.RESULT_CANCELED, null);
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
        signIn(screen, "dzw_facebook_login", Activity.RESULT_OK, new Intent());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        signIn(screen, "dzw_google_login", Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, 8));
        // With status 8 the toast reads "Login failed8: ", so the status code follows the text
        // directly, followed by ": ".
        assertEquals("Login failed8: ", ShadowToast.getTextOfLatestToast());
        // A condition that is always true idles the main looper once, so any posted callback has
        // run before results is checked.
        await(() -> true);
        assertTrue(results.isEmpty());
    }
}

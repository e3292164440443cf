/*
 * Tests PermissionFragment's grant and deny paths, and the SMS code check in password reset.
 * request adds the fragment with no UI and asks for CAMERA and RECORD_AUDIO. It checks that the
 * system request intent lists both, then calls onRequestPermissionsResult as the system would.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.Msg;
import com.dalrivia.sdk.permission.PermissionFragment;
import com.dalrivia.sdk.permission.PermissionListener;
import com.dalrivia.sdk.permission.PermissionUtils;
import com.dalrivia.sdk.sdk.RequestContent;

import org.junit.Test;

import java.util.List;

public class PermissionTest extends SdkTestBase {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** Adds the fragment, asks for the permissions and answers as the system does. */
    private PermissionFragment request() {
        PermissionFragment fragment = new PermissionFragment();
        game.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        fragment.setPermissionListener(new PermissionListener() {
            public void onSucceed() {
                results.add("onSucceed");
            }

            public void onFiled() {
                results.add("onFiled");
            }

            public void onNoRequest() {
                results.add("onNoRequest");
            }
        });
        fragment.requestPermissions(game, PERMISSIONS);
        Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(List.of(PERMISSIONS), List.of(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // new int[2] holds two zeros, which is PERMISSION_GRANTED for both. The deny test still
        // gets onFiled, so the fragment decides from the permissions' current state, not from this
        // array.
        fragment.onRequestPermissionsResult(66, PERMISSIONS, new int[2]);
        return fragment;
    }

    @Test
    public void grantedPermissionsSucceed() {
        shadowOf(game).grantPermissions(PERMISSIONS);
        request();
        assertEquals(List.of("onSucceed"), results);
    }

    @Test
    public void deniedPermissionsFailAndOpenTheSettings() {
        shadowOf(game).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is granted and RECORD_AUDIO is left denied with the rationale flag set, so
        // getDeniedList returns only RECORD_AUDIO.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), PermissionUtils.getDeniedList(game, PERMISSIONS));
        PermissionFragment fragment = request();
        assertEquals(List.of("onFiled"), results);
        // openSetting opens this app's page in the system settings, addressed by a package: URI
        // built from the package name.
        fragment.openSetting(game);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
    }

    private Msg resetPassword(String mobile, String code) {
        // The one-element array lets the anonymous listener hand its reply back to the test, which
        // waits for it.
        Msg[] reply = new Msg[1];
        RequestContent.get().startResetPwd(game, GAME_ID, GAME_KEY, "", mobile, code, new ApiRequestListener() {
            public void onSuccess(Object object) {
                reply[0] = (Msg) object;
            }

            // Errors leave reply empty, so await keeps waiting instead of failing early.
            public void onError(int code) {
            }
        });
        await(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void passwordResetNeedsTheSmsCode() {
        Msg[] sent = new Msg[1];
        // The code must be requested first. The test server then holds the code for that number,
        // which smsCode reads back.
        RequestContent.get().startRequestSMS(game, GAME_ID, GAME_KEY, "", "13900000009", "2", new ApiRequestListener() {
            public void onSuccess(Object object) {
                sent[0] = (Msg) object;
            }

            public void onError(int code) {
            }
        });
        await(() -> sent[0] != null);
        // A wrong code fails with the server's message, and the code the server issued succeeds.
        Msg wrong = resetPassword("13900000009", "wrong");
        assertEquals("wrong verification code", wrong.getMsg());
        assertTrue(!wrong.getResult());
        assertTrue(resetPassword("13900000009", SERVER.smsCode("13900000009")).getResult());
    }
}

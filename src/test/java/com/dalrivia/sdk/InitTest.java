/*
 * Tests SDK initialisation against the test server: the session and init values kept on success,
 * the update dialog for newer versions, and the fail path for a wrong key or an unreachable
 * server. initWithKey starts init and waits until the listener's first answer appears in results.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.dalrivia.sdk.config.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

public class InitTest extends SdkTestBase {

    private void initWithKey(String key) {
        startInit(key);
        await(() -> !results.isEmpty());
    }

    @Test
    public void appStartTracksWithTheManifestKey() {
        // Tracking is already on here although this test never calls init.
        assertTrue(AppsFlyerLib.getInstance().isTracking());
    }

    @Test
    public void initKeepsTheSessionAndReportsSuccess() {
        initWithKey(GAME_KEY);
        assertEquals("Success success", results.get(0));
        assertEquals("Initialized", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.Sessid.isEmpty());
        // The session id must also be saved under sessid in the game preferences file.
        assertEquals(AppConfig.Sessid, game.getSharedPreferences("game", 0).getString("sessid", null));
        assertEquals("800123456", AppConfig.initMap.get("qq"));
        assertEquals(SERVER.url() + "/fpwd", AppConfig.FPWD);
    }

    @Test
    public void newerOptionalVersionShowsTheUpdateDialog() {
        // A newer latest version without a forced update type still reports success and shows both
        // buttons. The update button opens versionurl as the intent's data.
        SERVER.settings().setProperty("latest", "1.1");
        initWithKey(GAME_KEY);
        assertEquals("Success success", results.get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, view(dialog, "next_button_updata").getVisibility());
        view(dialog, "button_updata").performClick();
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(SERVER.settings().getProperty("versionurl"), download.getDataString());
    }

    @Test
    public void newerForcedVersionReportsUpdate() {
        // With updatetype 1 the answer's message becomes update and the second button is GONE.
        SERVER.settings().setProperty("latest", "2.0");
        SERVER.settings().setProperty("updatetype", "1");
        initWithKey(GAME_KEY);
        assertEquals("Success update", results.get(0));
        assertEquals(View.GONE, view(ShadowDialog.getLatestDialog(), "next_button_updata").getVisibility());
    }

    @Test
    public void versionCheckThatCannotReachTheServerFails() throws Exception {
        // The server is stopped only once the init reply is queued on the main looper and before
        // it is handled. The version check that follows then cannot connect, and finally restarts
        // the server on the same port for later tests.
        startInit(GAME_KEY);
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10); // until the init reply is queued
        }
        int port = new URL(SERVER.url()).getPort();
        SERVER.stop();
        try {
            await(() -> !results.isEmpty());
        } finally {
            SERVER.start(port);
        }
        assertEquals("fail fail", results.get(0));
        assertEquals("Network connection failed, please check your network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongGameKeyFails() {
        // A key the server rejects gives fail, and the server's sign error text appears as a
        // toast.
        initWithKey("not-the-key");
        assertEquals("fail fail", results.get(0));
        assertEquals("sign error", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests the SDK's game-facing calls under Robolectric: sharing, exit, role reporting, a custom
 * analytics event and the floating button across lifecycle calls. Each test calls public DZWSDK
 * methods on the test activity game. It then checks the shared results list filled by the
 * listeners, the intents the shadowed activity started, or the events recorded by the AppsFlyer
 * and TapDB classes. Four of the five tests call init first, and the exit, role and
 * floating-button tests also log in a new account.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.dalrivia.sdk.activity.DZWUserinfoActivity;
import com.dalrivia.sdk.common.DZWSDK;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.listener.ChangeAccountListener;
import com.dalrivia.sdk.listener.QuitListener;
import com.dalrivia.sdk.listener.ShareListener;
import com.facebook.share.widget.ShareDialog;
import com.tapdb.sdk.TapDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.List;

public class GameServicesTest extends SdkTestBase {

    /**
     * Runs one share round. It starts the share, checks that an activity was started for result
     * with the share dialog's action, then feeds the given code and intent back through
     * DZWSDK.onActivityResult under the same request code.
     */
    private void share(int resultCode, Intent answer) {
        DZWSDK.share(game, "https://game.example/invite", new ShareListener() {
            public void onSuccess() {
                results.add("onSuccess");
            }

            public void onFail() {
                results.add("onFail");
            }

            public void onCancel() {
                results.add("onCancel");
            }
        });
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ShareDialog.ACTION_SHARE, request.intent.getAction());
        DZWSDK.onActivityResult(game, request.requestCode, resultCode, answer);
    }

    @Test
    public void shareAnswersReachTheListener() {
        init();
        share(Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        share(Activity.RESULT_CANCELED, null);
        // RESULT_OK with an intent that lacks the post id extra must count as a failure, so the
        // three rounds map in order to success, cancel and fail.
        share(Activity.RESULT_OK, new Intent());
        assertEquals(List.of("onSuccess", "onCancel", "onFail"), results);
    }

    private void exit(String button) {
        DZWSDK.exit(game, new QuitListener() {
            public void ExitSuccess(String msg) {
                results.add("ExitSuccess " + msg);
            }

            public void fail(String msg) {
                results.add("fail " + msg);
            }
        });
        // The exit prompt is the latest dialog. Clicking a button by its id name and waiting until
        // a listener entry exists lets each call pick exit or cancel.
        view(ShadowDialog.getLatestDialog(), button).performClick();
        await(() -> !results.isEmpty());
    }

    @Test
    public void exitLogsOutAndCancelStays() {
        init();
        loginNewAccount("max", "pw");
        exit("dialog_cancel");
        // Cancel answers fail with fail as the message. The entry is removed so the next exit
        // call's answer lands at index zero.
        assertEquals("fail fail", results.remove(0));
        exit("dialog_exit");
        assertEquals("ExitSuccess exit", results.get(0));
    }

    @Test
    public void roleReportIsKeptForTheAccount() throws Exception {
        init();
        String uid = loginNewAccount("nia", "pw");
        DZWSDK.setExtData(game, "s1", "Server 1", "warrior", "Hero", "r-9", "1700000000", "12", "m", "1700000100", "1", "");
        String page = "";
        // The role report reaches the server asynchronously, so the test reads the user page
        // repeatedly for up to five seconds until the role name appears.
        for (long deadline = System.currentTimeMillis() + 5000; !page.contains("Hero") && System.currentTimeMillis() < deadline; ) {
            page = new String(new URL(SERVER.url() + "/user?uid=" + uid).openStream().readAllBytes(), "UTF-8");
        }
        assertTrue(page, page.contains("s1=r-9:Hero:12"));
    }

    @Test
    public void customEventReachesAppsFlyer() {
        DZWSDK.customEvent(game, "level_up");
        List<String> events = AppsFlyerLib.getInstance().getEvents();
        // Only the newest recorded event is checked, and it must carry an empty parameter map.
        assertEquals("level_up {}", events.get(events.size() - 1));
    }

    @Test
    public void floatButtonFollowsTheLifecycleAndSwitchAccountHidesIt() {
        DZWSDK.onCreate(game);
        init();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The floating button is taken to be the last child of the content view, so this relies on
        // nothing being added after the SDK's onCreate.
        View floatButton = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, floatButton.getVisibility());
        loginNewAccount("oz", "pw");
        // After a login, onResume shows the button and logs onResume to TapDB; after init alone it
        // was still GONE.
        DZWSDK.onResume(game);
        assertEquals(View.VISIBLE, floatButton.getVisibility());
        assertEquals("onResume", TapDB.getEvents().get(TapDB.getEvents().size() - 1));
        floatButton.performClick();
        Intent centre = shadowOf(game).getNextStartedActivity();
        assertEquals(DZWUserinfoActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(AppConfig.USERURL, centre.getStringExtra("url"));
        DZWSDK.onPause(game);
        assertEquals(View.GONE, floatButton.getVisibility());
        DZWSDK.onStop(game);
        assertEquals("onStop", TapDB.getEvents().get(TapDB.getEvents().size() - 1));
        // Resuming again makes the button visible, so the hiding done by switchAccount is actually
        // observed.
        DZWSDK.onResume(game);
        DZWSDK.setUserListener(new ChangeAccountListener() {
            @Override
            public void onLogout(Object t) {
                results.add(t);
            }
        });
        DZWSDK.switchAccount();
        assertEquals("logout", results.get(0));
        assertEquals(View.GONE, floatButton.getVisibility());
    }
}

/*
 * Tests the login screen under Robolectric: account and guest login, a wrong password, empty
 * fields and the back key, auto-login of a saved account and its cancel dialog, the saved-account
 * list and the forgot-password link. Each test runs init, opens DZWLoginActivity and drives its
 * views by resource name. The outcome the game sees is read through lastLogin, and what is saved
 * locally through Seference and UserInfo.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrivia.sdk.activity.DZWLoginActivity;
import com.dalrivia.sdk.activity.DZWUserinfoActivity;
import com.dalrivia.sdk.common.DZWSDK;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.model.LoginUserInfo;
import com.dalrivia.sdk.utils.Seference;
import com.dalrivia.sdk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    @Test
    public void accountLoginHandsTheGameTheAccount() {
        init();
        String uid = register("alice", "secret");
        DZWLoginActivity screen = openLogin();
        type(screen, "dzw_edit_user", "alice");
        type(screen, "dzw_edit_pwd", "secret");
        view(screen, "dzw_login").performClick();
        LoginUserInfo user = lastLogin();
        assertEquals("success", user.getResult());
        assertEquals(uid, user.getUid());
        // A successful login hands back the uid the server gave at registration and a non-empty
        // game token.
        assertFalse(user.getGametoken().isEmpty());
        await(screen::isFinishing);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        // Success saves the account in two places. Seference keeps the name as account_1 in
        // account_file_name, and UserInfo keeps name, password and uid joined by colons under
        // user0.
        assertEquals("alice", new Seference(game).getPreferenceData("account_file_name", "account_1"));
        assertEquals("alice:secret:" + uid, new UserInfo().userMap().get("user0"));
        // The customer service number is the qq value that init received.
        assertEquals("Customer service:800123456", ((android.widget.TextView) view(screen, "dzw_kefu")).getText().toString());
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() {
        init();
        register("bob", "right");
        DZWLoginActivity screen = openLogin();
        type(screen, "dzw_edit_user", "bob");
        type(screen, "dzw_edit_pwd", "wrong");
        view(screen, "dzw_login").performClick();
        // The listener hears fail at once, while the toast with the server's message comes later,
        // hence the wait. The screen stays open for another try.
        assertEquals("fail", lastLogin().getResult());
        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyFieldsOnlyToastAndBackReportsBack() {
        init();
        DZWLoginActivity screen = openLogin();
        view(screen, "dzw_login").performClick();
        // The account is checked before the password, and neither empty case sends a login or
        // reaches the listener.
        assertEquals("Please enter your account", ShadowToast.getTextOfLatestToast());
        type(screen, "dzw_edit_user", "carol");
        view(screen, "dzw_login").performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        view(screen, "userlist").performClick();
        assertEquals("No saved account, please log in", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        // The back key reports fail with back as the message.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LoginUserInfo back = lastLogin();
        assertEquals("fail", back.getResult());
        assertEquals("back", back.getMsg());
    }

    @Test
    public void savedAccountLogsInByItself() {
        init();
        String uid = register("dave", "pw1");
        // A saved account alone makes openLogin fill the name field, show the auto-login dialog
        // and log in without any click.
        new Seference(game).saveAccount("dave", "pw1", uid);
        DZWLoginActivity screen = openLogin();
        assertEquals("dave", ((EditText) view(screen, "dzw_edit_user")).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(uid, lastLogin().getUid());
        await(screen::isFinishing);
    }

    @Test
    public void cancelledAutoLoginWaitsAndTheListFillsTheFields() throws Exception {
        init();
        Seference saved = new Seference(game);
        saved.saveAccount("erin", "pw-e", "1");
        saved.saveAccount("frank", "pw-f", "2");
        DZWLoginActivity screen = openLogin();
        Dialog auto = ShadowDialog.getLatestDialog();
        view(auto, "dzw_auto_cancel").performClick();
        assertFalse(auto.isShowing());
        // The three-second pause followed by a trivially true await checks that no delayed
        // auto-login reaches the listener after the cancel.
        Thread.sleep(3000);
        await(() -> true);
        assertTrue(results.isEmpty());
        view(screen, "userlist").performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(AppConfig.resourceId(screen, "poplist", "id"));
        assertEquals(2, list.getCount());
        // Position 1 holds the account saved first, so the newer account is listed on top. Picking
        // an entry fills both the name and the password.
        list.performItemClick(null, 1, 1);
        assertEquals("erin", ((EditText) view(screen, "dzw_edit_user")).getText().toString());
        assertEquals("pw-e", ((EditText) view(screen, "dzw_edit_pwd")).getText().toString());
    }

    @Test
    public void guestLoginMakesAnAccountAndOpensTheUserCentre() {
        init();
        DZWLoginActivity screen = openLogin();
        view(screen, "dzw_directly").performClick();
        LoginUserInfo guest = lastLogin();
        assertEquals("success", guest.getResult());
        await(screen::isFinishing);
        // A guest login creates an account whose name starts with guest, then opens the user
        // centre at USERURL.
        assertTrue(AppConfig.userName.startsWith("guest"));
        Intent centre = shadowOf(screen).getNextStartedActivity();
        assertEquals(DZWUserinfoActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(AppConfig.USERURL, centre.getStringExtra("url"));
    }

    @Test
    public void forgotPasswordOpensInitsAddress() {
        init();
        DZWLoginActivity screen = openLogin();
        view(screen, "dzw_forgetpassword").performClick();
        DZWUserinfoActivity page = started(screen, DZWUserinfoActivity.class);
        // The forgot-password page loads FPWD, which init built from the server's address.
        assertEquals(SERVER.url() + "/fpwd", shadowOf((WebView) view(page, "dzw_userinfo_web")).getLastLoadedUrl());
    }
}

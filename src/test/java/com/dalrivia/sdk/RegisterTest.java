/*
 * Covers the register screen reached from the login screen. openRegister initializes and starts
 * login through DZWSDK. It builds the login activity from the Intent the game recorded, taps its
 * register link and builds the register screen from the next Intent. The login activity is paused
 * while the register screen is in front and resumed once registration finishes that screen; the
 * collector must then hold a successful LoginUserInfo. Tests cover account registration, phone
 * registration with the code the server recorded, and refusals for empty fields, a wrong code and
 * a taken name.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.dalrivia.sdk.activity.DZWLoginActivity;
import com.dalrivia.sdk.activity.DZWRegisterActivity;
import com.dalrivia.sdk.common.DZWSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestBase {
    /**
     * Kept in a field so a test can resume the login screen after the register screen finishes and
     * then check that the login screen finishes too.
     */
    private ActivityController<DZWLoginActivity> login;

    private DZWRegisterActivity openRegister() {
        init();
        DZWSDK.login(game, GAME_ID, GAME_KEY, collector());
        // Robolectric only records the Intent the game started, without launching anything, so the
        // login screen is built from that Intent by hand.
        login = Robolectric.buildActivity(DZWLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        view(login.get(), "dzw_register").performClick();
        DZWRegisterActivity screen = started(login.get(), DZWRegisterActivity.class);
        // The login screen is paused as if the register screen covered it; tests resume it once
        // registration has finished the register screen.
        login.pause();
        return screen;
    }

    private void registerAccount(DZWRegisterActivity screen, String user, String password) {
        // Switches to the account form. The phone form is usable without this tap, as
        // phoneRegistrationUsesTheSmsCode shows.
        view(screen, "dzw_userregistertv").performClick();
        type(screen, "dzw_edit_user", user);
        type(screen, "dzw_edit_password", password);
        view(screen, "dzw_userregisterbt").performClick();
    }

    @Test
    public void accountRegistrationLogsTheNewAccountIn() {
        DZWRegisterActivity screen = openRegister();
        view(screen, "dzw_userregistertv").performClick();
        assertEquals(View.GONE, view(screen, "dzw_phoneregisterl").getVisibility());
        view(screen, "dzw_iphoneregister").performClick();
        assertEquals(View.VISIBLE, view(screen, "dzw_phoneregisterl").getVisibility());
        registerAccount(screen, "gina", "pw-g");
        await(screen::isFinishing);
        login.resume();
        assertEquals("success", lastLogin().getResult());
        await(login.get()::isFinishing);
    }

    @Test
    public void phoneRegistrationUsesTheSmsCode() {
        DZWRegisterActivity screen = openRegister();
        type(screen, "dzw_edit_iphone", "13800000001");
        Button code = (Button) view(screen, "dzw_codebt");
        code.performClick();
        // Right after the tap, the code button shows a 60s countdown and stops taking clicks. The
        // await below waits up to ten seconds for it to tick to 59s.
        assertEquals("60s", code.getText().toString());
        assertFalse(code.isClickable());
        await(() -> "59s".equals(code.getText().toString()));
        // The server keeps the code it generated for this number, so the test types the right one.
        type(screen, "dzw_edit_cord", SERVER.smsCode("13800000001"));
        type(screen, "dzw_edit_password2", "pw-p");
        view(screen, "dzw_phoneregister").performClick();
        await(screen::isFinishing);
        login.resume();
        assertEquals("success", lastLogin().getResult());
    }

    @Test
    public void wrongCodeTakenNameAndEmptyFieldsAreRefused() {
        DZWRegisterActivity screen = openRegister();
        // Tapped with every phone field empty; the toast names the phone number, so that field is
        // the one reported.
        view(screen, "dzw_phoneregister").performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(screen, "dzw_edit_iphone", "13800000002");
        type(screen, "dzw_edit_cord", "wrong");
        type(screen, "dzw_edit_password2", "pw");
        view(screen, "dzw_phoneregister").performClick();
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        registerAccount(screen, "", "");
        assertEquals("Please enter an account name", ShadowToast.getTextOfLatestToast());
        // henry is registered through RequestContent first, so the screen's own attempt with the
        // same name is refused.
        register("henry", "pw-h");
        registerAccount(screen, "henry", "other");
        await(() -> "account already exists".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration leaves the screen open, and the back button is what finishes it.
        assertFalse(screen.isFinishing());
        view(screen, "dzw_userback").performClick();
        assertTrue(screen.isFinishing());
    }
}

/*
 * Drives the real-name dialog from start to finish. Each test sets the server's certify setting to
 * 1, initializes, and logs a fresh account in so that AppConfig.nameCertify reads 1. It then calls
 * DZWSDK.realName and fills in the dialog that appears. An accepted form must report onSuccess,
 * close the dialog and reset nameCertify to 0. Empty fields only raise a toast. A refused number
 * reports onFail, and the dialog stays open until its close button is tapped.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dalrivia.sdk.activity.RealNameDialog;
import com.dalrivia.sdk.common.DZWSDK;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.listener.RealNameListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RealNameTest extends SdkTestBase {

    private Dialog openRealName() {
        // This is set before init and login because nameCertify is asserted to be 1 right after
        // logging in. startGame reloads the settings, so the value does not carry into the next
        // test.
        SERVER.settings().setProperty("certify", "1");
        init();
        // System.nanoTime gives each run its own account name, so registration never meets an
        // account that already exists.
        loginNewAccount("lee" + System.nanoTime(), "pw");
        assertEquals(1, AppConfig.nameCertify);
        DZWSDK.realName(game, new RealNameListener() {
            @Override
            public void onSuccess(String msg) {
                results.add("onSuccess " + msg);
            }

            @Override
            public void onFail(String msg) {
                results.add("onFail " + msg);
            }
        });
        // The latest dialog Robolectric has seen is taken as the one realName just opened; the
        // assert checks its type and that it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameDialog && dialog.isShowing());
        return dialog;
    }

    private void submit(Dialog dialog, String name, String idNumber) {
        ((TextView) view(dialog, "dzw_id_name")).setText(name);
        ((TextView) view(dialog, "dzw_id_card")).setText(idNumber);
        view(dialog, "dzw_confirm").performClick();
    }

    @Test
    public void wellFormedIdCertifiesTheAccount() {
        Dialog dialog = openRealName();
        assertTrue(((TextView) view(dialog, "dzw_message")).getText().toString().contains("网络游戏管理暂行办法"));
        submit(dialog, "Li Lei", "11010519491231002X");
        // The reply comes back from a request thread, so await idles the main looper until the
        // listener has added its line.
        await(() -> !results.isEmpty());
        assertEquals("onSuccess real name certified", results.get(0));
        assertFalse(dialog.isShowing());
        assertEquals(0, AppConfig.nameCertify);
    }

    @Test
    public void malformedIdAndEmptyFieldsAreRefused() {
        Dialog dialog = openRealName();
        // Empty fields are refused at once with a toast and add nothing to results. That is why
        // results.get(0) below is the reply for the short number.
        submit(dialog, "", "11010519491231002X");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        submit(dialog, "Li Lei", "");
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        submit(dialog, "Li Lei", "1234");
        await(() -> !results.isEmpty());
        assertEquals("onFail invalid id number", results.get(0));
        assertTrue(dialog.isShowing());
        view(dialog, "dzw_close_dialog").performClick();
        assertFalse(dialog.isShowing());
    }
}

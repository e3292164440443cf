/*
 * Tests the SDK's payment screen in its method-list mode: web methods opened in DZWpayWebActivity,
 * platform coins paid from the balance, the result dialog, and refusal when no one is logged in.
 * openPayment logs in a fresh account and waits for pay_layout to show. choose clicks a grid
 * position and builds the web activity from the intent the screen started, and back hands that
 * page's result to the payment screen.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrivia.sdk.activity.DZWPaymentActivity;
import com.dalrivia.sdk.activity.DZWpayWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PaymentTest extends SdkTestBase {

    private DZWPaymentActivity openPayment(String amount) {
        init();
        loginNewAccount("ivy" + System.nanoTime(), "pw");
        DZWPaymentActivity screen = pay(order(amount, "gem_6"));
        await(() -> view(screen, "pay_layout").getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String text(DZWPaymentActivity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private DZWpayWebActivity choose(DZWPaymentActivity screen, int method) {
        // Draining the earlier started-for-result intents makes the peek below see only the one
        // this click starts.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the screens started before this one
        }
        GridView grid = (GridView) view(screen, "dzw_cardgrid");
        grid.performItemClick(null, method, method);
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        // The intent is only peeked, so back can still take it later as the request that the
        // returned result answers.
        return Robolectric.buildActivity(DZWpayWebActivity.class, request.intent).setup().get();
    }

    /** The web page's back button checks the order, and the payment screen gets its answer. */
    private void back(DZWPaymentActivity screen, DZWpayWebActivity web) {
        view(web, "web_backbtn").performClick();
        await(web::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // receiveResult matches the result to the original request intent, then passes the web
        // page's result code and data to the payment screen.
        shadowOf(screen).receiveResult(request.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void webMethodPaidOnItsPageReportsTheServersMessage() throws Exception {
        DZWPaymentActivity screen = openPayment("6");
        assertEquals(3, ((GridView) view(screen, "dzw_cardgrid")).getCount());
        // The coin amount is the order amount times ten: 6 shows as 60 here, and 20 becomes the
        // 200 in the shortfall test, against a balance of 100.
        assertEquals("60", text(screen, "dzw_moneytv"));
        assertEquals("100", text(screen, "dzw_pingtaitv"));
        assertEquals("800123456", text(screen, "dzw_qqtv"));
        assertTrue(text(screen, "dzw_usernametv").startsWith("ivy"));
        DZWpayWebActivity web = choose(screen, 0);
        String payUrl = web.getIntent().getStringExtra("url");
        assertTrue(payUrl.startsWith(SERVER.url() + "/pay/"));
        // Requesting the pay URL's confirm path marks the order paid on the test server before the
        // back button checks it.
        new URL(payUrl + "/confirm").openStream().close();
        back(screen, web);
        assertEquals("payment succeeded", resultText());
        // Closing the result dialog reports close to the listener and finishes the payment screen.
        view(ShadowDialog.getLatestDialog(), "dzw_result_close").performClick();
        await(() -> !results.isEmpty());
        assertEquals("close", results.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unpaidWebOrderSaysSo() {
        DZWPaymentActivity screen = openPayment("6");
        back(screen, choose(screen, 0));
        assertEquals("order not paid yet", resultText());
    }

    @Test
    public void backKeyWaitsForTheOrderCheck() {
        DZWPaymentActivity screen = openPayment("6");
        DZWpayWebActivity web = choose(screen, 0);
        // While the test holds the SERVER monitor the check gets no reply, so both back key events
        // must leave the page open. The server's message then arrives under the result extra.
        synchronized (SERVER) {
            // the server answers the check only once this block ends
            web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(web.isFinishing());
        }
        await(web::isFinishing);
        assertEquals("order not paid yet", shadowOf(web).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void webPageLeftWithoutAResultLetsAMethodOpenAgain() {
        DZWPaymentActivity screen = openPayment("6");
        choose(screen, 0);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled result with no data must leave the screen able to start a web method again.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(choose(screen, 0).getIntent().getStringExtra("url").startsWith(SERVER.url() + "/pay/"));
    }

    @Test
    public void webPageRefusesAnUntrustedCertificateAndSurvivesAnUnhandledScheme() {
        DZWpayWebActivity web = choose(openPayment("6"), 0);
        WebView page = (WebView) view(web, "webview");
        WebViewClient client = shadowOf(page).getWebViewClient();
        List<String> answers = new ArrayList<>();
        client.onReceivedSslError(page, new SslErrorHandler() {
            public void proceed() {
                answers.add("proceed");
            }

            public void cancel() {
                answers.add("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), answers);
        // checkActivities(true) makes starting an activity that nothing handles throw. Returning
        // true without throwing shows the unknown scheme is consumed safely.
        shadowOf(web.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "unknownscheme://pay"));
    }

    @Test
    public void platformCoinsPayFromTheBalance() {
        DZWPaymentActivity screen = openPayment("6");
        ((GridView) view(screen, "dzw_cardgrid")).performItemClick(null, 1, 1);
        assertEquals("paid 60 platform coins", resultText());
    }

    @Test
    public void platformCoinsShortOfTheAmountAreRefused() {
        DZWPaymentActivity screen = openPayment("20");
        ((GridView) view(screen, "dzw_cardgrid")).performItemClick(null, 1, 1);
        assertEquals("not enough platform coins: 100 of 200", resultText());
    }

    @Test
    public void refusedPayConfigClosesTheScreen() {
        init();
        DZWPaymentActivity screen = pay(order("6", "gem_6"));
        // Without a login the pay config is refused, and the screen finishes after showing that
        // toast.
        await(screen::isFinishing);
        assertEquals("please log in first", ShadowToast.getTextOfLatestToast());
    }
}

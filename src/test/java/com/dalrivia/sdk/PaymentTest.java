package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the screens started before this one
        }
        GridView grid = (GridView) view(screen, "dzw_cardgrid");
        grid.performItemClick(null, method, method);
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(DZWpayWebActivity.class, request.intent).setup().get();
    }

    /** The web page's back button checks the order, and the payment screen gets its answer. */
    private void back(DZWPaymentActivity screen, DZWpayWebActivity web) {
        view(web, "web_backbtn").performClick();
        await(web::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void webMethodPaidOnItsPageReportsTheServersMessage() throws Exception {
        DZWPaymentActivity screen = openPayment("6");
        assertEquals(3, ((GridView) view(screen, "dzw_cardgrid")).getCount());
        assertEquals("60", text(screen, "dzw_moneytv"));
        assertEquals("100", text(screen, "dzw_pingtaitv"));
        assertEquals("800123456", text(screen, "dzw_qqtv"));
        assertTrue(text(screen, "dzw_usernametv").startsWith("ivy"));
        DZWpayWebActivity web = choose(screen, 0);
        String payUrl = web.getIntent().getStringExtra("url");
        assertTrue(payUrl.startsWith(SERVER.url() + "/pay/"));
        new URL(payUrl + "/confirm").openStream().close();
        back(screen, web);
        assertEquals("payment succeeded", resultText());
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
        await(screen::isFinishing);
        assertEquals("please log in first", ShadowToast.getTextOfLatestToast());
    }
}

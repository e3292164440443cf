/*
 * Tests Google Play purchases through the SDK's payment screen, using a BillingClient whose
 * catalogue and paying flag the tests set directly. Before each test one product is listed and the
 * purchase DAO is opened; after each, paying is turned off so the flag does not carry into the
 * next test. The tests check the result text, what the DAO still holds, what Play still lists as
 * unconsumed, and the analytics events logged for a credited purchase.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.dalrivia.sdk.activity.DZWPaymentActivity;
import com.dalrivia.sdk.common.DZWSDK;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.pay.PurchaseDBDao;
import com.dalrivia.sdk.pay.PurchaseDomain;
import com.tapdb.sdk.TapDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class GooglePayTest extends SdkTestBase {
    private PurchaseDBDao dao;

    @Before
    public void catalogue() {
        BillingClient.addProduct("gem_6", "$0.99");
        dao = PurchaseDBDao.getInstance(game);
        dao.openDataBase();
    }

    @After
    public void unpaid() {
        BillingClient.setPaying(false);
    }

    /** Logs in and pays with Google Play, straight away when the server's changepay is 0. */
    private DZWPaymentActivity payWithGoogle(String productId) {
        SERVER.settings().setProperty("changepay", "0");
        init();
        // System.nanoTime gives each call a distinct name, so several tests can register accounts
        // on the same server without clashing.
        loginNewAccount("jay" + System.nanoTime(), "pw");
        return pay(order("6", productId));
    }

    @Test
    public void paidPurchaseIsCreditedAndForgotten() {
        BillingClient.setPaying(true);
        DZWPaymentActivity screen = payWithGoogle("gem_6");
        assertEquals("Payment successful", resultText());
        assertEquals(View.INVISIBLE, view(screen, "pay_layout").getVisibility());
        // A credited purchase leaves nothing behind. The DAO returns null rather than an empty
        // list when it has no rows, and Play lists no unconsumed in-app purchase.
        assertNull(dao.queryDataList());
        assertTrue(BillingClient.newBuilder(game).build().queryPurchases("inapp").getPurchasesList().isEmpty());
        String charge = TapDB.getEvents().get(TapDB.getEvents().size() - 1);
        // The charge event carries the Play order id with its GPA. prefix, the order amount 6
        // times 100 as 600, the currency and the channel.
        assertTrue(charge, charge.startsWith("onCharge GPA.") && charge.endsWith(" 600 USD google"));
        assertTrue(AppsFlyerLib.getInstance().getEvents().get(AppsFlyerLib.getInstance().getEvents().size() - 1).startsWith("af_purchase"));
    }

    @Test
    public void unpaidByDefaultFromTheMethodList() {
        init();
        loginNewAccount("kim", "pw");
        DZWPaymentActivity screen = pay(order("6", "gem_6"));
        // The method grid fills asynchronously, hence the wait. With paying left off, choosing the
        // third entry ends in a cancelled result and stores nothing.
        await(() -> ((GridView) view(screen, "dzw_cardgrid")).getCount() == 3);
        ((GridView) view(screen, "dzw_cardgrid")).performItemClick(null, 2, 2);
        assertEquals("Payment cancelled", resultText());
        assertNull(dao.queryDataList());
    }

    @Test
    public void unknownProductIsNotFound() {
        BillingClient.setPaying(true);
        payWithGoogle("no_such_gem");
        // Only gem_6 is in the catalogue, so this id fails the product lookup.
        assertEquals("Product not found", resultText());
    }

    @Test
    public void refusedReportIsKeptAndReReportedOnResume() {
        // With the server set to EUR while the purchase reports USD, the report is refused. The
        // purchase must then stay in the DAO under the game order id and price.
        SERVER.settings().setProperty("currency", "EUR");
        BillingClient.setPaying(true);
        payWithGoogle("gem_6");
        assertEquals("Payment failed", resultText());
        List<PurchaseDomain> kept = dao.queryDataList();
        assertEquals(1, kept.size());
        assertEquals(AppConfig.order_id, kept.get(0).getGameOrderId());
        assertEquals("6", kept.get(0).getGamePrice());
        SERVER.settings().setProperty("currency", "USD");
        // Restoring USD and clearing the current order id shows that onCreate and onResume
        // re-report from the stored record alone. The record is deleted once the server accepts
        // it.
        AppConfig.order_id = "";
        DZWSDK.onCreate(game);
        DZWSDK.onResume(game);
        await(() -> dao.queryDataList() == null);
    }

    @Test
    public void unconsumedPurchaseIsRestoredOnCreate() {
        payWithGoogle("gem_6");
        assertEquals("Payment cancelled", resultText());
        // Saved now, because the later restore must bring back this exact order id from the DAO
        // record.
        String gameOrder = AppConfig.order_id;
        // the purchase went through on Play, but the game was closed before it was consumed
        BillingClient.setPaying(true);
        BillingClient.newBuilder(game).setListener((result, purchases) -> { }).build()
                .launchBillingFlow(game, BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails("gem_6", "$0.99")).build());
        // onCreate finds the purchase the empty listener ignored. It records it under the earlier
        // game order, then reports and consumes it, and AppConfig.order_id ends up as that order
        // again.
        DZWSDK.onCreate(game);
        assertEquals(gameOrder, dao.queryDataList().get(0).getGameOrderId());
        await(() -> dao.queryDataList() == null);
        assertTrue(BillingClient.newBuilder(game).build().queryPurchases("inapp").getPurchasesList().isEmpty());
        assertEquals(gameOrder, AppConfig.order_id);
    }

    @Test
    public void daoKeepsRecordsByOrderUntilDeleted() {
        PurchaseDomain record = new PurchaseDomain();
        // Each listed setter, found by reflection, gets its own field name as the value. The order
        // id is left unset on purpose.
        for (String field : new String[]{"DeveloperPayload", "OriginalJson", "PurchaseState", "PurchaseTime",
                "PurchaseToken", "Signature", "Sku", "GameOrderId", "GamePrice", "UserName"}) {
            try {
                PurchaseDomain.class.getMethod("set" + field, String.class).invoke(record, field);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Insert returns -1 while the order id is unset. Rows that share an order id are allowed,
        // as the second GPA.1 insert shows.
        assertEquals(-1, dao.insertData(record));
        record.setOrderId("GPA.1");
        long first = dao.insertData(record);
        dao.insertData(record);
        record.setOrderId("GPA.2");
        dao.insertData(record);
        assertEquals(3, dao.queryDataList().size());
        // queryData by order id returns every matching row, and by row id (the long from
        // insertData) just that row. Either form returns null when nothing matches.
        assertEquals(2, dao.queryData("GPA.1").size());
        assertEquals("GPA.1", dao.queryData(first).get(0).getOrderId());
        // Deleting by order id returns the number of rows removed, 2 here, and deleting by row id
        // removes one row.
        assertEquals(2, dao.deleteData("GPA.1"));
        assertNull(dao.queryData("GPA.1"));
        assertEquals(1, dao.deleteData(dao.queryDataList().get(0).getId()));
        assertNull(dao.queryDataList());
    }
}

/*
 * Shared harness for the SDK tests under Robolectric. It runs one in-process ApiServer, publishes
 * its URL as the dzw.host system property, and uses a blank Activity as the game. A results list
 * collects whatever the SDK's listeners report. startGame reloads the server settings from
 * stubs/server.properties and resets the static AppConfig state before each test; finishRequests
 * waits for ApiAsyncTask threads after each test. Helpers open SDK screens from the Intents the
 * game records, find views by resource name, and await replies by idling the main looper until a
 * condition holds.
 */
package com.dalrivia.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrivia.sdk.activity.DZWLoginActivity;
import com.dalrivia.sdk.activity.DZWPaymentActivity;
import com.dalrivia.sdk.common.DZWSDK;
import com.dalrivia.sdk.model.PayInfo;
import com.dalrivia.sdk.view.ResultDialog;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.LoginMessage;
import com.dalrivia.sdk.sdk.RequestContent;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.listener.InitializeListener;
import com.dalrivia.sdk.listener.UsrePlatFormListener;
import com.dalrivia.sdk.model.LoginUserInfo;
import com.dalrivia.sdk.pay.PurchaseDBDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Plays the sample game: a plain Activity that calls DZWSDK, with the server stand-in in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final int GAME_ID = 1001;
    protected static final String GAME_KEY = "demo-game-key";
    /**
     * Static, so the server starts once, when this class is initialized, and every subclass and
     * test shares it.
     */
    protected static final ApiServer SERVER = startServer();

    protected Activity game;
    /**
     * Holds init answers as strings and login or payment callbacks as the objects the SDK passed.
     * Tests clear it between steps so that index 0 or the last entry is the reply they expect.
     */
    protected final List<Object> results = new ArrayList<>();

    private static ApiServer startServer() {
        try {
            ApiServer server = new ApiServer(new java.util.Properties());
            server.start(0);
            System.setProperty("dzw.host", server.url());
            return server;
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so the failure is wrapped. If
            // startup fails, initializing this class fails, and so does every test built on it.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startGame() throws Exception {
        // Cleared and reloaded for each test, so a setting one test changes, such as certify, does
        // not reach the next.
        SERVER.settings().clear();
        try (FileInputStream in = new FileInputStream("stubs/server.properties")) {
            SERVER.settings().load(in);
        }
        // Resets AppConfig's public fields: each String becomes empty and each Map is emptied.
        // field.set(null) only works on static fields. Fields of other types keep their values,
        // which is why the three below are reset by name.
        for (Field field : AppConfig.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, "");
            } else if (Map.class.isAssignableFrom(field.getType())) {
                ((Map<?, ?>) field.get(null)).clear();
            }
        }
        AppConfig.isShow = false;
        AppConfig.isFirst = false;
        AppConfig.nameCertify = 0;
        // the DAO keeps the first Context it gets, and every test has a new application
        Field dao = PurchaseDBDao.class.getDeclaredField("mPurchaseDBDao");
        // The singleton field is private, so it is cleared through reflection.
        dao.setAccessible(true);
        dao.set(null, null);
        // setup runs create, start and resume, so the blank activity is resumed and can start SDK
        // screens at once.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the requests that a test started end in that test, so that no reply lands in the next one. */
    @After
    public void finishRequests() throws InterruptedException {
        // Each ApiAsyncTask still alive is joined for up to 20 seconds. The main looper is then
        // idled, so replies those threads posted run here and not during the next test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ApiAsyncTask) {
                thread.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes an account on the server the way the register screen does, and returns its uid. */
    protected String register(String user, String password) {
        // A one-element array lets the anonymous listener hand its reply out to this method, which
        // polls it.
        LoginMessage[] reply = new LoginMessage[1];
        RequestContent.get().startRegister(game, GAME_ID, GAME_KEY, "", user, password, "", "", new ApiRequestListener() {
            @Override
            public void onSuccess(Object object) {
                reply[0] = (LoginMessage) object;
            }

            // Left empty, so a failed registration leaves reply[0] null and the await below fails
            // the test after ten seconds.
            @Override
            public void onError(int code) {
            }
        });
        await(() -> reply[0] != null);
        return reply[0].getUid();
    }

    protected DZWLoginActivity openLogin() {
        DZWSDK.login(game, GAME_ID, GAME_KEY, collector());
        // Builds the login screen from the Intent that DZWSDK.login recorded on the game.
        return started(game, DZWLoginActivity.class);
    }

    /** Logs a new account in through the login screen, as a game does before it pays or reports roles. */
    protected String loginNewAccount(String user, String password) {
        String uid = register(user, password);
        DZWLoginActivity screen = openLogin();
        type(screen, "dzw_edit_user", user);
        type(screen, "dzw_edit_pwd", password);
        view(screen, "dzw_login").performClick();
        await(screen::isFinishing);
        // Drops the login's LoginUserInfo, so results starts empty for the steps the test takes
        // next.
        results.clear();
        return uid;
    }

    protected static PayInfo order(String amount, String productId) {
        PayInfo info = new PayInfo();
        info.setAppid(GAME_ID);
        info.setAppKey(GAME_KEY);
        info.setAmount(amount);
        // nanoTime makes each order's bill number different, so orders within one server run do
        // not share a bill number.
        info.setBillno("game-" + System.nanoTime());
        info.setProductId(productId);
        info.setServerid("s1");
        info.setSubject("gems");
        return info;
    }

    /** Opens the payment screen for the order and waits for its pay methods. */
    protected DZWPaymentActivity pay(PayInfo info) {
        DZWSDK.payment(game, info, collector());
        return started(game, DZWPaymentActivity.class);
    }

    protected static String resultText() {
        // Waits until a ResultDialog is the latest dialog, then reads its message view.
        await(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        return ((TextView) view(ShadowDialog.getLatestDialog(), "dzw_result_msg")).getText().toString();
    }

    /** Idles the main looper until the condition holds, as replies from other threads arrive. */
    protected static void await(BooleanSupplier condition) {
        // Allows ten seconds in all. Each pass idles the main looper so posted replies run, then
        // checks the condition, then sleeps 10 ms so worker threads can progress. A condition that
        // is already true returns after a single idle, which is how await(() -> true) flushes the
        // looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void init() {
        startInit(GAME_KEY);
        // Waits for an init answer, Success or fail, and discards it without checking which one
        // came.
        await(() -> !results.isEmpty());
        results.clear();
    }

    /** Starts init as a game does; the listener's answer lands in results as "Success msg" or "fail msg". */
    protected void startInit(String key) {
        DZWSDK.initInterface(game, GAME_ID, key, new InitializeListener() {
            @Override
            public void Success(String msg) {
                results.add("Success " + msg);
            }

            @Override
            public void fail(String msg) {
                results.add("fail " + msg);
            }
        });
    }

    protected UsrePlatFormListener collector() {
        return new UsrePlatFormListener() {
            @Override
            public void onSuccess(Object t) {
                results.add(t);
            }
        };
    }

    /** The SDK screen that the game (or another screen) started last, built from its Intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        // Each call takes the next recorded Intent, so consecutive calls see consecutive starts. A
        // null Intent means nothing was started and fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    protected static View view(Activity screen, String id) {
        // Ids are looked up by name through AppConfig.resourceId, so tests use layout names such
        // as dzw_login instead of generated ids.
        return screen.findViewById(AppConfig.resourceId(screen, id, "id"));
    }

    protected static View view(android.app.Dialog dialog, String id) {
        return dialog.findViewById(AppConfig.resourceId(dialog.getContext(), id, "id"));
    }

    protected LoginUserInfo lastLogin() {
        await(() -> !results.isEmpty());
        // Returns the newest result cast to LoginUserInfo. If the last callback passed some other
        // type, the cast throws ClassCastException.
        return (LoginUserInfo) results.get(results.size() - 1);
    }
}

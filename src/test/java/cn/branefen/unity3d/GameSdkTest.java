/*
 * These tests drive GameSdk the way Unity would, under Robolectric, and judge it only by what the
 * stubs log: messages sent to the game under tag "Unity", billing calls under "HPay", events under
 * "AppsFlyer" and sign-in SDK calls under "HTSdk". Before each test, setUp clears the GameSdk
 * singleton and HPay's held purchase through reflection and installs a fresh activity as the
 * engine's activity, so no state leaks between tests. Posted work only runs when idle() drains the
 * main looper, so each check on logs or started activities comes after it. Helpers read logs back
 * as strings or parse the JSON of a message sent to Unity.
 */
package cn.branefen.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ht.htsdk_library.activity.JudgeActivity;
import com.ht.htsdk_library.bean.LoginBean;
import com.ht.htsdk_library.utils.HeTuCallback;
import com.ht.htsdk_library.utils.HtLoginManager;
import com.hywx.pay.HPay;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    /**
     * assertPaid expects this whole raw purchase JSON back as the result's "orderId", not the
     * "GPA.1" inside it.
     */
    private static final String RESPONSE = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\",\"purchaseToken\":\"tok\"}";
    private GameSdk sdk;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared before getInstance, so each test gets a new GameSdk with unset
        // flags and fields.
        setStatic(GameSdk.class, "_instance", null);
        setStatic(HPay.class, "heldPurchase", null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = GameSdk.getInstance();
    }

    @Test
    public void initSdkTellsTheLauncherAndStartsSignIn() throws Exception {
        sdk.InitSdk();
        idle();
        JSONObject check = sent("Launcher.CBCheckUpdateFinish");
        assertEquals("1", check.getString("isSuccess"));
        assertEquals("0", check.getString("needUpdate"));
        assertEquals("0", check.getString("isForce"));
        assertEquals("sdkInitialize appId 100005, channel default", logs("HTSdk"));
        assertTrue(sdk.mIsInitFinish);
    }

    @Test
    public void loginOpensSignInAndReportsItsResult() throws Exception {
        sdk.login();
        idle();
        assertNull(nextStarted());

        // Before InitSdk, login starts nothing. After it, the sign-in screen is only recorded as
        // started and never created, so the stub's automatic guest sign-in does not run, and the
        // test calls the registered callback itself.
        init();
        sdk.login();
        idle();
        assertEquals("login", signInScreen().getStringExtra("stats"));

        HeTuCallback<LoginBean> callback = HtLoginManager.getInstance().getCallback();
        // The flag is set true first, so the assertion below proves that a successful sign-in
        // clears it.
        sdk.mIsCheckFinish = true;
        callback.onSuccess(new LoginBean(0, new LoginBean.Data("u1", "t1")));
        JSONObject login = sent("Main.CBUserLoginSuccess");
        assertEquals("u1", login.getString("uid"));
        assertEquals("t1", login.getString("token"));
        assertFalse(sdk.mIsCheckFinish);

        // Logs are cleared so the earlier success message cannot satisfy the check that code 1
        // sends nothing.
        ShadowLog.clear();
        callback.onSuccess(new LoginBean(1, new LoginBean.Data("u2", "t2")));
        assertEquals("", logs("Unity"));

        // A failed sign-in opens the sign-in screen again.
        callback.onFailure(new Exception("refused"), true);
        idle();
        signInScreen();
    }

    @Test
    public void logoutAndSwitchAccountReopenSignIn() {
        sdk.logout();
        sdk.switchAccount();
        idle();
        assertNull(nextStarted());

        init();
        sdk.logout();
        idle();
        signInScreen();
        sdk.switchAccount();
        idle();
        signInScreen();
    }

    @Test
    public void gameLoginSuccessResendsAHeldPurchase() throws Exception {
        // With no held purchase, GameLoginSuccess only stores the account and server, and sends
        // Unity nothing.
        sdk.GameLoginSuccess("acc1", "7", "Seven", "", "");
        assertEquals("", logs("Unity"));
        assertEquals("acc1", sdk.accountId);
        assertEquals("7", sdk.serverId);
        assertEquals("Seven", sdk.serverName);

        // A held purchase makes the same call send a paid result to Unity.
        setStatic(HPay.class, "heldPurchase", purchase());
        sdk.GameLoginSuccess("acc1", "7", "Seven", "", "");
        assertPaid();
    }

    @Test
    public void playerRoleInfoSendsEventsAndBindsStatistics() {
        sdk.GameLoginSuccess("acc1", "7", "Seven", "", "");
        // A fourth argument of "1" gives the create-role event, with the role from this call and
        // the server id and name from GameLoginSuccess, plus statistics marked "reg". A "2" gives
        // a login event and "log".
        sdk.PlayerRoleInfo("r1", "Hero", "3", "1", "1.0");
        assertEquals("af_create_role {af_param_1=r1, af_param_2=Hero, af_param_3=7, af_param_4=Seven}", logs("AppsFlyer"));
        assertEquals("bindStatistics reg, version 1.0, server 7, player r1", logs("HTSdk"));

        ShadowLog.clear();
        sdk.PlayerRoleInfo("r1", "Hero", "3", "2", "1.0");
        assertTrue(logs("AppsFlyer").startsWith("af_login {"));
        assertTrue(logs("HTSdk").startsWith("bindStatistics log,"));

        ShadowLog.clear();
        // A LevelUp at level 10 sends af_level10_achieved, but one at level 4 sends no event.
        // Statistics are logged as "log" either way.
        sdk.PlayerRoleInfo("r1", "Hero", "10", "LevelUp", "1.0");
        assertTrue(logs("AppsFlyer").startsWith("af_level10_achieved {af_level=10,"));
        assertTrue(logs("HTSdk").startsWith("bindStatistics log,"));

        ShadowLog.clear();
        sdk.PlayerRoleInfo("r1", "Hero", "4", "LevelUp", "1.0");
        assertEquals("", logs("AppsFlyer"));
        assertTrue(logs("HTSdk").startsWith("bindStatistics log,"));
    }

    @Test
    public void payStartOrderChoosesThePaymentAndReportsPurchases() throws Exception {
        init();
        // The amount 499 reaches HPay as 4.99, and the product is the part after '|'. Role and
        // server are empty because GameLoginSuccess never ran in this test.
        sdk.PayStartOrder("o1", "Gems", 499, "pack|gem_100", "100005");
        idle();
        assertEquals("select pay order o1: 4.99 USD, product gem_100, role , server ", logs("HPay"));

        ShadowLog.clear();
        sdk.PayStartOrder("o2", "Gems", 499, "pack|gem_100", "OnlyMyCard");
        idle();
        assertTrue(logs("HPay").startsWith("MyCard order o2: 4.99 USD, product gem_100"));

        ShadowLog.clear();
        // The Google path with no held purchase sends Unity nothing.
        sdk.PayStartOrder("o3", "Gems", 499, "pack|gem_100", "google");
        idle();
        assertEquals("Google Play order o3, product gem_100", logs("HPay"));
        assertEquals("", logs("Unity"));

        ShadowLog.clear();
        // A product without '|' starts no payment at all.
        sdk.PayStartOrder("o4", "Gems", 499, "gem_100", "100005");
        idle();
        assertEquals("", logs("HPay"));

        ShadowLog.clear();
        setStatic(HPay.class, "heldPurchase", purchase());
        sdk.PayStartOrder("o5", "Gems", 499, "pack|gem_100", "google");
        idle();
        assertPaid();

        ShadowLog.clear();
        // The handler that InitSdk registered through HPay.init is fetched by reflection. A
        // purchase reported through it sends the same paid result.
        Field handler = HPay.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((HPay.IHPayHandler) handler.get(null)).onProductPurchased("gem_100", purchase());
        assertPaid();
    }

    @Test
    public void consumeProductConsumesOrLogsRevenue() {
        // A bare product id is consumed. "id|price" logs revenue instead, and a price that is not
        // a number throws NumberFormatException out of ConsumeProduct.
        sdk.ConsumeProduct("gem_100");
        assertEquals("consume gem_100", logs("HPay"));

        sdk.ConsumeProduct("gem_100|0.99");
        assertEquals("af_purchase {af_content_id=gem_100, af_content_type=category_a, af_currency=USD, af_revenue=0.99}",
                logs("AppsFlyer"));

        assertThrows(NumberFormatException.class, () -> sdk.ConsumeProduct("gem_100|free"));
    }

    @Test
    public void exitSdkSendsCBExit() {
        sdk.ExitSDK();
        idle();
        assertEquals("Main.CBExit {}", logs("Unity"));
    }

    /**
     * Logs are cleared after init, so later checks see only their own output.
     */
    private void init() {
        sdk.InitSdk();
        idle();
        ShadowLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This takes the next recorded start off the queue, and gives null when there is none.
     */
    private static Intent nextStarted() {
        return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
    }

    /**
     * If nothing was started, or something other than JudgeActivity was, the test fails.
     */
    private static Intent signInScreen() {
        Intent started = nextStarted();
        assertEquals(JudgeActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * The messages for one tag are joined with newlines, and the result is "" when there are none.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    /**
     * This matches the UnityPlayer stub's "Object.Method json" log format and parses the first
     * match. For example, "Main.CBExit {}" with message "Main.CBExit" gives an empty object.
     */
    private static JSONObject sent(String message) throws Exception {
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Unity")) {
            if (log.msg.startsWith(message + " ")) {
                return new JSONObject(log.msg.substring(message.length() + 1));
            }
        }
        throw new AssertionError(message + " not sent");
    }

    private static void assertPaid() throws Exception {
        // A paid result has isSuccess "YES", the raw purchase JSON, and the signature as "verify".
        JSONObject result = sent("Main.CBPayOrderResult");
        assertEquals("YES", result.getString("isSuccess"));
        assertEquals(RESPONSE, result.getString("orderId"));
        assertEquals("sig", result.getString("verify"));
    }

    private static TransactionDetails purchase() {
        return new TransactionDetails(new PurchaseInfo(RESPONSE, "sig"));
    }

    /**
     * A private static field is written by reflection, with null as the target because it is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

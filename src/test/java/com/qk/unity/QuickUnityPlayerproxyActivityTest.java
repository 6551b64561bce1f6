/*
 * Tests MainActivity, which is also a QuickUnityPlayerproxyActivity, mostly by reading ShadowLog.
 * SDK calls appear under "QuickGameManager" as "method [args]", and messages to the game under
 * "Unity" as "object method param". A test starts the activity with start() or named(), makes a
 * request, and compares the log lines or the JSON of the last Unity message. Metadata tests edit
 * the package's ApplicationInfo before start(), so the activity reads the altered values. Pay
 * answers are set on the shared QuickGameManager instance and hold for the next pay only.
 */
package com.qk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.MessageForwardingService;
import com.qk.game.MainActivity;
import com.quickgame.android.sdk.QuickGameManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickUnityPlayerproxyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    /**
     * Returns Robolectric's live ApplicationInfo for this package, so changes to its metaData are
     * seen by any later metadata read in the same test.
     */
    private ApplicationInfo manifest() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }

    /**
     * Keeps the controller so tests can drive later lifecycle steps (pause, stop, destroy) and
     * deliver new intents.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return game = controller.get();
    }

    private MainActivity named() {
        start().setUnityGameObjectName("Game");
        return game;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so messages queued on the main looper are already logged. ShadowLog keeps every
     * line of the test, which is why callers index past the startup lines.
     */
    private static List<String> log(String tag) {
        idle();
        List<String> messages = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> messages.add(item.msg));
        return messages;
    }

    /** What reached the stand-in Unity, as "method param" lines for the game object "Game". */
    private static List<String> unity() {
        // Every Unity message must target "Game". substring(5) drops the five characters of "Game
        // " and leaves "method param".
        List<String> calls = new ArrayList<>();
        for (String message : log("Unity")) {
            assertTrue(message, message.startsWith("Game "));
            calls.add(message.substring(5));
        }
        return calls;
    }

    /**
     * Takes the newest Unity call, checks its method name and parses the rest as JSON. For
     * "onPayFailed {...}", the text after "onPayFailed " is parsed.
     */
    private static JSONObject last(String method) throws Exception {
        List<String> calls = unity();
        String call = calls.get(calls.size() - 1);
        assertTrue(call, call.startsWith(method + " "));
        return new JSONObject(call.substring(method.length() + 1));
    }

    /**
     * Only the amount varies, so the SDK's "pay [...]" log line can be compared word for word.
     */
    private static void pay(MainActivity game, String amount) {
        game.requestPay("Gems", "P-7", "extra", amount, "gems_100", "u1", "10", "Hero", "S1", "2", "");
    }

    /**
     * The startup order is onCreate, the AD-code init, the plain init (the SDK's AD overload
     * delegates to it), closeFloatView, then start and resume. The init result is held until
     * naming, and naming twice still sends onInitSuccess only once.
     */
    @Test
    public void initWithAdCodeIsHeldUntilTheGameObjectIsNamedThenSentOnce() {
        start();
        assertEquals(List.of("onCreate []", "init with AD code [YOUR_AD_CODE]", "init [YOUR_PRODUCT_CODE]",
                "closeFloatView []", "onStart []", "onResume []"), log("QuickGameManager"));
        assertEquals(List.of(), unity());
        game.setUnityGameObjectName("Game");
        game.setUnityGameObjectName("Game");
        assertEquals(List.of("onInitSuccess {}"), unity());
    }

    @Test
    public void initWithoutAdCode() {
        // With QKADCode set to "qk1", the activity must log "init NO AD" and call the plain init,
        // making it the second SDK line, right after onCreate.
        manifest().metaData.putString("QKADCode", "qk1");
        start();
        assertTrue(log("quick").contains("init NO AD"));
        assertEquals("init [YOUR_PRODUCT_CODE]", log("QuickGameManager").get(1));
    }

    @Test
    public void missingCodesFallBackToOne() {
        // A missing QKADCode also takes the no-AD path. With no metaData at all, the product code
        // falls back to "1".
        manifest().metaData.remove("QKADCode");
        start();
        assertTrue(log("quick").contains("init NO AD"));
        manifest().metaData = null;
        start();
        assertTrue(log("QuickGameManager").contains("init [1]"));
    }

    @Test
    public void failedInitIsHeldAsInitFailedAndLoginFails() throws Exception {
        // A product code of "qk" must end in onInitFailed once the object is named, and a later
        // login must answer onLoginFailed with "LOGIN_FAILED->".
        manifest().metaData.putString("QKproductCode", "qk");
        named();
        assertEquals("INIT_FAILED", last("onInitFailed").getString("msg"));
        game.requestLogin();
        assertEquals("LOGIN_FAILED->", last("onLoginFailed").getString("msg"));
    }

    @Test
    public void callsBeforeTheGameObjectIsNamedAreDropped() {
        start().requestLogin();
        assertEquals(List.of(), unity());
        assertTrue(log("quick").contains("gameObject is null, please set gameObject first"));
    }

    @Test
    public void getMetaFallsBackToOneWithoutMetadata() {
        start();
        // Clears metaData after start, which shows that getMeta reads the metadata at call time
        // and falls back to "1".
        manifest().metaData = null;
        assertEquals("1", game.getMeta(game, "QKproductCode"));
    }

    @Test
    public void lifecycleAndResultsGoToTheSdk() {
        // subList(4, ...) skips the four startup lines. Arrays appear in Arrays.deepToString form,
        // as in [p] and [0].
        start().onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        game.onActivityResult(4, 5, null);
        controller.pause().stop().destroy();
        List<String> sdk = log("QuickGameManager");
        assertEquals(List.of("onStart []", "onResume []", "onRequestPermissionsResult [3, [p], [0]]",
                "onActivityResult [4, 5, null]", "onPause []", "onStop []", "onDestroy []"), sdk.subList(4, sdk.size()));
    }

    @Test
    public void loginAndLogout() throws Exception {
        // Unity entry 0 is onInitSuccess and entry 1 is the login, so the logout lands at index 2.
        // The SDK names a guest "guest" plus its uid and gives it a random UUID token.
        named().requestLogin();
        JSONObject user = last("onLoginSuccess");
        assertEquals("success", user.getString("msg"));
        assertEquals("guest" + user.getString("userId"), user.getString("userName"));
        assertFalse(user.getString("userToken").isEmpty());
        assertEquals("guest", user.getString("openType"));
        assertTrue(user.getBoolean("isGuest"));
        game.requestLogout();
        assertEquals("onLogoutSuccess success", unity().get(2));
    }

    @Test
    public void payIsUnpaidUnlessTheSdkAnswersOtherwise() throws Exception {
        // With no answer set, the SDK fails the payment with remainder "unpaid". The activity
        // sends goodsId as orderId and the remainder as extraParam, and the SDK order number
        // starts with "QG".
        pay(named(), "990");
        JSONObject failed = last("onPayFailed");
        assertEquals("gems_100", failed.getString("orderId"));
        assertEquals("unpaid", failed.getString("extraParam"));
        assertTrue(failed.getString("orderNo").startsWith("QG"));
        assertTrue(log("QuickGameManager").contains(
                "pay [QGOrderInfo{Gems, P-7, extra, 990, gems_100}, QGRoleInfo{u1, 10, Hero, S1, 2}]"));

        // Each answer covers one pay, because pay clears it. A cancel with a null remainder must
        // come out as the text "null". Neither result calls callOneStoreUpdateNote.
        QuickGameManager.getInstance().answerNextPayForTest("success", "done");
        pay(game, "990");
        assertEquals("done", last("onPaySuccess").getString("extraParam"));
        QuickGameManager.getInstance().answerNextPayForTest("cancel", null);
        pay(game, "990");
        JSONObject cancel = last("onPayCancel");
        assertEquals("gems_100|null", cancel.getString("orderId") + "|" + cancel.getString("extraParam"));
        assertFalse(log("QuickGameManager").contains("callOneStoreUpdateNote []"));
    }

    @Test
    public void onestoreUpdateInAnyCaseShowsTheUpdateNoteFirst() throws Exception {
        // A remainder of "oneSTOREupdate" must trigger callOneStoreUpdateNote just before the
        // Unity message. So those are the last two log lines across all tags.
        QuickGameManager.getInstance().answerNextPayForTest("failed", "oneSTOREupdate");
        pay(named(), "990");
        assertEquals("oneSTOREupdate", last("onPayFailed").getString("extraParam"));
        List<String> all = new ArrayList<>();
        ShadowLog.getLogs().forEach(item -> all.add(item.msg));
        assertEquals("callOneStoreUpdateNote []", all.get(all.size() - 2));
        assertTrue(all.get(all.size() - 1).startsWith("Game onPayFailed"));
    }

    @Test
    public void aNonNumericAmountThrowsAndPostsNothing() {
        // The amount is parsed as an integer before the SDK is called, so "9.90" throws
        // NumberFormatException, and neither an SDK pay nor a Unity message follows.
        assertThrows(NumberFormatException.class, () -> pay(named(), "9.90"));
        assertEquals(List.of("onInitSuccess {}"), unity());
        assertFalse(log("QuickGameManager").stream().anyMatch(message -> message.startsWith("pay")));
    }

    @Test
    public void roleUpdateGoesToTheReleaseServer() {
        // The role update must pass false as the SDK's isCreate argument.
        start().requestUpdateRole("u1", "10", "Hero", "S1", "2");
        assertTrue(log("QuickGameManager").contains("updateRoleInfo [false, QGRoleInfo{u1, 10, Hero, S1, 2}]"));
    }

    @Test
    public void shareUsesBoardAndImage001() {
        // Both the board id and the image id passed to the share must be "001".
        start().requestShare();
        assertTrue(log("QuickGameManager").contains("callFacebookShare [001, 001]"));
    }

    @Test
    public void userCenterReportsBindingsThenItsExit() throws Exception {
        // requestUserCenter and enterUserCenter each reach the SDK's enterUserCenter, which
        // reports the bindings and then the exit, filling Unity entries 2 to 5. The JSON carries
        // three of the SDK's six flags.
        named().requestLogin();
        String uid = last("onLoginSuccess").getString("userId");
        game.requestUserCenter();
        game.enterUserCenter();
        String bindings = "onBindInfoChanged {\"uid\":\"" + uid + "\",\"Facebook\":false,\"Google\":false,\"Naver\":false}";
        assertEquals(List.of(bindings, "onexitUserCenter onexitUserCenter", bindings, "onexitUserCenter onexitUserCenter"),
                unity().subList(2, 6));
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        // requestExit finishes the activity, and the exit runs only when the looper idles. The
        // manager below lets everything else pass but turns exit(status) into a SecurityException,
        // so the JVM stays up.
        start().requestExit();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Robolectric may wrap an exception thrown from looper work, so the innermost cause is
            // the one holding "exit 0".
            Throwable thrown = assertThrows(Throwable.class, QuickUnityPlayerproxyActivityTest::idle);
            while (thrown.getCause() != null) {
                thrown = thrown.getCause();
            }
            assertEquals("exit 0", thrown.getMessage());
        } finally {
            // Restores the earlier manager even when an assertion fails, so later tests can exit
            // or run normally.
            System.setSecurityManager(previous);
        }
        assertTrue(game.isFinishing());
    }

    @Test
    public void aNewIntentIsForwardedToFirebaseMessaging() {
        start();
        // The new intent must be forwarded to MessageForwardingService with the RECEIVE action,
        // keeping its extras and data.
        controller.newIntent(new Intent().putExtra("gcm.notification.body", "hi").setData(Uri.parse("qk://push/1")));
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("hi", forwarded.getStringExtra("gcm.notification.body"));
        assertEquals("qk://push/1", forwarded.getDataString());
    }

    /**
     * The positive button shows one toast and opens no new dialog, so the same dialog stays the
     * latest. The negative button shows another toast and opens a fresh dialog with the same
     * title, which must be showing.
     */
    @Test
    public void showAlertYesReturnsAndNoOpensItAgain() {
        ((QuickUnityPlayerproxyActivity) start()).showAlert("퍼미션 거부 확인 팝업");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("예를 선택했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(first == ShadowAlertDialog.getLatestAlertDialog());

        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("아니오를 선택했습니다.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(first == again);
        assertEquals("퍼미션 거부 확인 팝업", shadowOf(again).getTitle());
        assertTrue(again.isShowing());
    }
}

// Stand-in for the game SDK, a sign-in and billing service that can't be had here. It logs each call under the
// tag "QuickGameManager" and answers through the callbacks: init succeeds for a non-empty product code, login
// gives a guest once init succeeded, and pay answers unpaid unless a test sets the next answer.
package com.quickgame.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.Arrays;
import java.util.UUID;

public class QuickGameManager {
    private static final String TAG = "QuickGameManager";
    private static final QuickGameManager instance = new QuickGameManager();

    private SDKCallback callback;
    private QGUserBindCallback bindCallback;
    private boolean initialized;
    private QGUserData user;
    private int users;
    private int orders;
    private String nextPayResult;
    private String nextPayRemainder;

    public interface SDKCallback {
        void onLoginFinished(QGUserData info, QGUserHolder stateCode);

        void onLogout();

        void onInitFinished(boolean success);
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String goodsId, String orderNo, String remainder);

        void onPayFailed(String goodsId, String orderNo, String remainder);

        void onPayCancel(String goodsId, String orderNo, String remainder);
    }

    public interface QGUserBindCallback {
        void onBindInfoChanged(String uid, boolean bindFace, boolean bindGoogle, boolean bindEmail,
                               boolean bindNaver, boolean bindVK, boolean bindLine);

        void onexitUserCenter();
    }

    public static QuickGameManager getInstance() {
        return instance;
    }

    private static void log(String call, Object... args) {
        Log.i(TAG, call + " " + Arrays.deepToString(args));
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        log("init", productCode);
        this.callback = callback;
        initialized = !TextUtils.isEmpty(productCode);
        user = null;
        callback.onInitFinished(initialized);
    }

    public void init(Activity activity, String productCode, String adCode, SDKCallback callback) {
        log("init with AD code", adCode);
        init(activity, productCode, callback);
    }

    public void setUserBindCallback(QGUserBindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    public void login(Activity activity) {
        log("login");
        if (!initialized) {
            callback.onLoginFinished(null, new QGUserHolder(-1));
            return;
        }
        String uid = String.valueOf(100000 + ++users);
        user = new QGUserData("guest" + uid, uid, UUID.randomUUID().toString(), "guest", true);
        callback.onLoginFinished(user, new QGUserHolder(1));
    }

    public void logout(Activity activity) {
        log("logout");
        user = null;
        callback.onLogout();
    }

    /** For tests only: the next pay answers "success", "cancel" or (any other result) failure, with this remainder. */
    public void answerNextPayForTest(String result, String remainder) {
        nextPayResult = result;
        nextPayRemainder = remainder;
    }

    public void pay(Activity activity, QGOrderInfo order, QGRoleInfo role, QGPaymentCallback callback) {
        log("pay", order, role);
        String orderNo = "QG" + System.currentTimeMillis() + "-" + ++orders;
        String result = nextPayResult;
        String remainder = result == null ? "unpaid" : nextPayRemainder;
        nextPayResult = null;
        if ("success".equals(result)) {
            callback.onPaySuccess(order.getGoodsId(), orderNo, remainder);
        } else if ("cancel".equals(result)) {
            callback.onPayCancel(order.getGoodsId(), orderNo, remainder);
        } else {
            callback.onPayFailed(order.getGoodsId(), orderNo, remainder);
        }
    }

    /** A guest has no bindings; the report goes out, then the user centre is left. */
    public void enterUserCenter(Activity activity) {
        log("enterUserCenter");
        bindCallback.onBindInfoChanged(user == null ? null : user.getUid(), false, false, false, false, false, false);
        bindCallback.onexitUserCenter();
    }

    public void updateRoleInfo(boolean isCreate, QGRoleInfo role) {
        log("updateRoleInfo", isCreate, role);
    }

    public void callFacebookShare(Activity activity, String boardId, String imageId) {
        log("callFacebookShare", boardId, imageId);
    }

    public void closeFloatView(Activity activity) {
        log("closeFloatView");
    }

    public void callOneStoreUpdateNote(Activity activity) {
        log("callOneStoreUpdateNote");
    }

    public void onCreate(Activity activity) {
        log("onCreate");
    }

    public void onStart(Activity activity) {
        log("onStart");
    }

    public void onResume(Activity activity) {
        log("onResume");
    }

    public void onPause(Activity activity) {
        log("onPause");
    }

    public void onStop(Activity activity) {
        log("onStop");
    }

    public void onDestroy(Activity activity) {
        log("onDestroy");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode, resultCode, data);
    }
}

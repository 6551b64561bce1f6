/*
 * Bridges a Unity game to the QuickGame SDK. Unity calls the public request methods, which pack
 * their arguments into Handler messages, so handleMessage makes the SDK calls on the activity's
 * thread. SDK callbacks turn results into JSON strings and send them to a named Unity GameObject
 * through UnitySendMessage. Each lifecycle and result callback is passed to the SDK before the
 * Unity parent handles it. onCreate starts SDK initialization from manifest metadata. Init may
 * finish before Unity registers its GameObject name, so the outcome is parked in initState and
 * replayed when setUnityGameObjectName is called.
 */
package com.qk.unity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * UnityPlayerNativeActivity를 상속받는다.
 */
public abstract class QuickUnityPlayerproxyActivity extends UnityPlayerNativeActivity implements Handler.Callback {
    private static final String TAG = "quick";
    private String gameObjectName;
    /**
     * "1" marks a code as absent; doInit compares both codes against it to choose the init
     * variant.
     */
    private String productCode = "1";
    private String ADCode = "1";
    /**
     * Holds an init outcome that arrived before a GameObject name was set; setUnityGameObjectName
     * replays it and resets it to INIT_DEFAULT.
     */
    private int initState = INIT_DEFAULT;
    private static int CheckTest = 0;
    /**
     * Failure text saved together with INIT_FAILED and sent in the replayed onInitFailed payload.
     */
    private String	mInitMsg = "";
    private static final int INIT_DEFAULT = 0;
    private static final int INIT_SUCCESS = 1;
    private static final int INIT_FAILED = -1;
    private static final int MSG_LOGIN = 101;
    private static final int MSG_LOGOUT = 102;
    private static final int MSG_PAY = 103;
    private static final int MSG_EXIT = 104;
    private static final int MSG_ROLEINFO = 105;
    private static final int MSG_SHARE = 106;
    private static final int MSG_USERCENTER = 107;
    /**
     * Bound to the looper of the thread that constructs the activity, so messages posted from
     * Unity's calling thread are handled there.
     */
    Handler mHandler = new Handler(this);

    QuickGameManager sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        // The SDK is obtained and init is started before the parent's onCreate runs; the lifecycle
        // methods below rely on sdk being set here.
        sdk = QuickGameManager.getInstance();
        sdk.onCreate(this);
        doInit(this);
        super.onCreate(savedInstanceState);
    }

    protected void onStart(){
        Log.e(TAG, "onStart");
        sdk.onStart(this);
        super.onStart();
    }


    /**
     * With false it shows a confirmation dialog whose buttons call back here: Yes passes true,
     * which returns without further work, and No passes false, which reopens the dialog.
     */
    void StartSDK(boolean accepted)
    {
        if(accepted==false)
        {
            showAlert("퍼미션 거부 확인 팝업");
            return;
        }
    }

    void showAlert( String msg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(msg);
        alertbox.setMessage("AlertDialog Content");

        // 버튼이 2개 일때
        alertbox.setPositiveButton("예",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "예를 선택했습니다.", Toast.LENGTH_LONG).show();
                        StartSDK(true);
                    }
                });

        alertbox.setNegativeButton("아니오",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "아니오를 선택했습니다.", Toast.LENGTH_LONG).show();
                        StartSDK(false);
                    }
                });
        alertbox.show();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        sdk.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult");
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        sdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the product and ad codes from manifest metadata and picks an sdk.init overload. When
     * both codes are set, the ad-code overload runs; otherwise the product-only overload runs,
     * even while productCode is still "1". It then registers the account-binding callback.
     */
    public void doInit(Context activity) {
        Log.e(TAG, "doInit");
        // Please set the projectcode and adcode.
        SampleSDKCallback callback = new SampleSDKCallback();

        try{
            // Values are expected to carry a two-character prefix, which is dropped: "ab1234"
            // becomes "1234". A value shorter than two characters throws, the exception is caught
            // here, and the field keeps its old value, at first "1" (missing).
            String productCodeMeta = getMeta(activity,"QKproductCode");
            String adCodeMeta = getMeta(activity,"QKADCode");
            Log.e(TAG, "s1="+productCodeMeta);
            Log.e(TAG, "s2="+adCodeMeta);
            productCode = productCodeMeta.substring(2);
            // If only this call throws, productCode keeps its new value and ADCode stays "1". A
            // two-character value such as "cd" yields "", which is not "1", so it takes the
            // with-ad branch with an empty ad code.
            ADCode = adCodeMeta.substring(2);
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
            Log.e(TAG, "aaaaaaa"+e.getMessage());
        }

        Log.e(TAG, "productCode=" + productCode);
        Log.e(TAG, "ADCode=" + ADCode);
        // Example: product metadata "ab77" with ad metadata "x" gives productCode "77" and ADCode
        // "1", so the no-ad overload is chosen.
        if (!productCode.equals("1") && !ADCode.equals("1"))
        {
            Log.e(TAG, "init with AD");
            sdk.init(this, productCode, ADCode, callback);
        }
        else
        {
            if (!productCode.equals("1") && ADCode.equals("1"))
            {
                Log.e(TAG, "init NO AD");
                sdk.init(this, productCode, callback);
            }
            else
            {
                // Reached when productCode is still "1"; the product-only overload is called with
                // that value.
                sdk.init(this, productCode, callback);
            }
        }


        QuickGameManager.getInstance().setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
            @Override
            public void onBindInfoChanged(String uid, boolean bindFace, boolean bindGoogle,
                                          boolean bindEmail, boolean bindNaver, boolean bindVK, boolean bindLine) {
                // The payload carries the uid and the Facebook, Google and Naver flags; the email,
                // VK and Line flags are received but not put in the JSON.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid",uid);
                    jsonObject.put("Facebook",bindFace);
                    jsonObject.put("Google",bindGoogle);
                    jsonObject.put("Naver",bindNaver);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // If building the JSON fails partway, the partly filled object is still sent.
                callUnityFunc("onBindInfoChanged",jsonObject.toString());
                Log.e(TAG, "onBindInfoChanged");
            }

            @Override
            public void onexitUserCenter() {
                callUnityFunc("onexitUserCenter", "onexitUserCenter");
                Log.e(TAG, "onExitUserCenter");
            }
        });
    }

    /**
     * Each request method only posts a message; the SDK call happens later in handleMessage.
     */
    public void requestLogin() {
        Log.e(TAG, "requestLogin");
        mHandler.sendEmptyMessage(MSG_LOGIN);
    }

    public void requestLogout() {
        Log.e(TAG, "requestLogout");
        mHandler.sendEmptyMessage(MSG_LOGOUT);
    }

    public void requestShare() {
        Log.e(TAG, "requestShare");
        mHandler.sendEmptyMessage(MSG_SHARE);
    }

    public void requestUserCenter() {
        Log.e(TAG, "requestUserCenter");
        mHandler.sendEmptyMessage(MSG_USERCENTER);
    }

    /**
     * Integer.parseInt("990") gives 990. A non-numeric amount throws in the caller before anything
     * is posted.
     */
    public void requestPay(String orderSubject, String productOrderId, String extrasParams, String amount,
                           String goodsId, String userId, String userLevel, String userName,String serverName,
                           String userVipLevel, String payFailedMsg) {
        Log.e(TAG, "requestPay");
        QGOrderInfo goodsInfo = new QGOrderInfo();
        goodsInfo.setOrderSubject(orderSubject);
        goodsInfo.setProductOrderId(productOrderId);
        goodsInfo.setExtrasParams(extrasParams);
        goodsInfo.setAmount(Integer.parseInt(amount));
        goodsInfo.setGoodsId(goodsId);

        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(userId);
        roleInfo.setRoleLevel(userLevel);
        roleInfo.setRoleName(userName);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(userVipLevel);
        Message msg = mHandler.obtainMessage(MSG_PAY);
        // Order and role info travel together in one map, under fixed keys that handleMessage
        // reads back.
        HashMap<String, Object> payInfo = new HashMap<String, Object>();
        payInfo.put("orderInfo", goodsInfo);
        payInfo.put("roleInfo", roleInfo);
        msg.obj = payInfo;
        msg.sendToTarget();
    }

    public void requestExit() {
        Log.e(TAG, "requestExit");
        mHandler.sendEmptyMessage(MSG_EXIT);
    }

    public void requestUpdateRole(String userId, String userLevel, String userName,String serverName, String userVipLevel) {
        Log.e(TAG, "requestUpdateRole");
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(userId);
        roleInfo.setRoleLevel(userLevel);
        roleInfo.setRoleName(userName);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(userVipLevel);
        Message msg = mHandler.obtainMessage(MSG_ROLEINFO);
        // handleMessage does not read arg1; it always passes false to updateRoleInfo.
        msg.arg1 = 0; // 0: release, 1:test
        msg.obj = roleInfo;
        msg.sendToTarget();
    }

    /**
     * Stores the Unity receiver name and replays an earlier init result. INIT_FAILED sends
     * onInitFailed with mInitMsg, INIT_SUCCESS sends onInitSuccess, and INIT_DEFAULT sends
     * nothing. The state is then reset, so a stored result is replayed at most once; if the name
     * passed is empty, callUnityFunc drops the replay and the result is lost.
     */
    public void setUnityGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
        Log.d(TAG, "gameObjectName=" + gameObjectName);
        switch (this.initState) {
            case INIT_FAILED:
                Log.e(TAG, "onInitFailed");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", mInitMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callUnityFunc("onInitFailed", jsonObject.toString());
                break;
            case INIT_SUCCESS:
                Log.e(TAG, "onInitSuccess");
                callUnityFunc("onInitSuccess", new JSONObject().toString());
                break;
        }
        this.initState = INIT_DEFAULT;
    }

    public void exitGame() {
        Log.e(TAG, "exitGame");
        finish();
        // System.exit(0) ends the whole process, not just this activity, right after finish is
        // requested.
        System.exit(0);
    }

    public void enterUserCenter() {
        sdk.enterUserCenter(this);
    }

    public void callUnityFunc(String func, String param) {
        // Messages are dropped with a log, not queued, while no GameObject name is set.
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.e(TAG, "gameObject is null, please set gameObject first");
            return;
        }
        UnityPlayer.UnitySendMessage(gameObjectName, func, param);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN:
                Log.e(TAG, "login");
                sdk.login(this);
                break;
            case MSG_LOGOUT:
                Log.e(TAG, "logout");
                sdk.logout(this);
                break;
            case MSG_PAY:
                Log.e(TAG, "pay");
                SamplePaymentCallback callback = new SamplePaymentCallback();
                // requestPay is the only code shown that posts MSG_PAY, and it always attaches
                // this map with both keys.
                HashMap<String, Object> payInfo = (HashMap<String, Object>) msg.obj;
                QGOrderInfo goodsInfo = (QGOrderInfo)payInfo.get("orderInfo");
                QGRoleInfo roleInfo = (QGRoleInfo)payInfo.get("roleInfo");
                sdk.pay(this, goodsInfo, roleInfo, callback);
                break;
            case MSG_EXIT:
                Log.e(TAG, "exit");
                exitGame();
                break;
            case MSG_ROLEINFO:
                Log.e(TAG, "update role info");
                QGRoleInfo updatedRoleInfo = (QGRoleInfo)msg.obj;
                sdk.updateRoleInfo(false, updatedRoleInfo);
                break;
            case MSG_SHARE:
                // Sharing uses fixed board and image ids of "001".
                String feedboardid = "001";
                String feedimgid = "001";
                sdk.callFacebookShare(this,feedboardid,feedimgid);
                break;
            case MSG_USERCENTER:
                sdk.enterUserCenter(this);
                break;
        }

        // Returning false lets Handler's own handleMessage run as well; that method does nothing
        // for a plain Handler.
        return false;
    }

    /**
     * Relays each payment result to Unity as JSON with orderId, orderNo and extraParam; orderId
     * carries the goodsId argument.
     */
    class SamplePaymentCallback implements QuickGameManager.QGPaymentCallback {

        @Override
        public void onPaySuccess(String goodsId, String orderNo, String remainder) {
            Log.e(TAG,"onPaySuccess");
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("orderId",goodsId);
                jsonObject.put("orderNo",orderNo);
                jsonObject.put("extraParam",remainder);
            } catch (Exception e){

            }
            callUnityFunc("onPaySuccess", jsonObject.toString());
        }

        @Override
        public void onPayFailed(String goodsId, String orderNo, String remainder) {
            Log.e(TAG,"onPayFailed");
            // A failure whose remainder is "OnestoreUpdate", matched without regard to case, also
            // opens the SDK's store update note before reporting. A null remainder throws
            // NullPointerException here.
            if(remainder.equalsIgnoreCase("OnestoreUpdate")){
                sdk.callOneStoreUpdateNote(QuickUnityPlayerproxyActivity.this);
            }
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("orderId", ""+goodsId);
                jsonObject.put("orderNo",orderNo);
                jsonObject.put("extraParam",remainder);
            } catch (Exception e){

            }
            callUnityFunc("onPayFailed", jsonObject.toString());
        }

        @Override
        public void onPayCancel(String goodsId, String orderNo, String remainder) {
            Log.e(TAG,"onPayCancel");
            JSONObject jsonObject = new JSONObject();
            try{
                // Concatenating with "" turns a null into the string "null", so the key stays
                // present; in onPaySuccess, putting a null removes the key instead.
                jsonObject.put("orderId", ""+goodsId);
                jsonObject.put("extraParam", ""+remainder);
                jsonObject.put("orderNo", ""+orderNo);
            } catch (Exception e){

            }
            callUnityFunc("onPayCancel", jsonObject.toString());
        }

    }
    /**
     * Returns the non-empty value when found. Returns "1" when there is no metadata bundle, the key
     * is missing or the lookup throws. An empty value is returned as "".
     */
    public String getMeta(Context context, String item)
    {
        String metaValue = "";
        try {
            // GET_META_DATA must be requested, or metaData is null and the "1" fallback below is
            // taken.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // The default "1" covers a missing key. A purely numeric manifest value is stored
                // as an Integer rather than a String, so it also yields "1".
                metaValue = appInfo.metaData.getString(item, "1");
                if(!TextUtils.isEmpty(metaValue)) {
                    Log.e(TAG, metaValue);
                    return metaValue;
                }
            } else {
                metaValue = "1";//为空时
                Log.e(TAG, "codeErro");
            }
        } catch (Exception e) {
            e.printStackTrace();
            metaValue = "1";//为空时
        }

        return  metaValue;
    }

    /**
     * Translates SDK login, logout and init events into Unity messages, and parks the init result
     * when no receiver is named yet.
     */
    private class SampleSDKCallback implements QuickGameManager.SDKCallback {

        @Override
        public void onLoginFinished(QGUserData info, QGUserHolder stateCode) {
            Log.e(TAG, "onLoginSuccess");
            // State code 1 is treated as success; any other code sends onLoginFailed with a fixed
            // message and no detail.
            if (stateCode.getStateCode() == 1){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userName",info.getUserName());
                    jsonObject.put("userId",info.getUid());
                    jsonObject.put("userToken",info.getToken());
                    jsonObject.put("msg","success");
                    jsonObject.put("openType",info.getOpenType());
                    jsonObject.put("isGuest",info.isGuest());
                    // Sent inside the try, so an exception while building the payload sends
                    // nothing to Unity for this login.
                    callUnityFunc("onLoginSuccess",jsonObject.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                Log.e(TAG, "onLoginFailed");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg","LOGIN_FAILED->");
                } catch (Exception e) {

                }
                callUnityFunc("onLoginFailed", jsonObject.toString());
            }
        }

        @Override
        public void onLogout() {
            Log.e(TAG, "onLogoutSuccess");
            callUnityFunc("onLogoutSuccess", "success");
        }

        @Override
        public void onInitFinished(boolean success) {
            // The floating view is closed whether init succeeded or failed.
            sdk.closeFloatView(QuickUnityPlayerproxyActivity.this);
            if (!success) {
                // With a receiver already named, the result is sent now; otherwise it is stored
                // for setUnityGameObjectName to replay.
                if (!TextUtils.isEmpty(gameObjectName)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("msg", "INIT_FAILED");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callUnityFunc("onInitFailed", jsonObject.toString());
                } else {
                    mInitMsg = "INIT_FAILED";
                    initState = INIT_FAILED;
                }

            } else {
                if (!TextUtils.isEmpty(gameObjectName)) {
                    callUnityFunc("onInitSuccess", new JSONObject().toString());
                } else {
                    initState = INIT_SUCCESS;
                }
            }
        }
    }


}

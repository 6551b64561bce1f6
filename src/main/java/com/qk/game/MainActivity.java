/*
 * Game entry activity built on the Unity proxy activity. It forwards each new intent to Firebase's
 * message forwarding service. It discards any existing Unity player before the parent's onCreate
 * runs, and it records itself in a static field.
 */
package com.qk.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;
import com.qk.unity.QuickUnityPlayerproxyActivity;

/**
 * Entry 항목의 Activity를 상속받는다.
 */
public class MainActivity extends QuickUnityPlayerproxyActivity {
    protected void onNewIntent(Intent intent) {
        // Copies the new intent's extras and data into a RECEIVE-action intent, so the forwarding
        // service handles it as an incoming message.
        Intent serviceIntent = new Intent(this, MessageForwardingService.class);
        serviceIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        serviceIntent.putExtras(intent);
        serviceIntent.setData(intent.getData());
        startService(serviceIntent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // A player left over in the inherited field is quit and cleared, so the parent's onCreate
        // starts with the field empty.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
        mainsdkInstance = this;
    }

    protected void onStart(){
        super.onStart();
    }

    private void myOnResume(){
        if (mainsdkInstance == null){
            Log.d("MainActivity","mainsdkInstance is null");
            return;
        }
        mainsdkInstance.onResume();
    }

    /**
     * Set in onCreate and not cleared in this class, so it refers to the most recently created
     * instance.
     */
    public static MainActivity mainsdkInstance;
}

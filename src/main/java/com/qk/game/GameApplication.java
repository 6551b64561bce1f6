/*
 * Sets the Facebook SDK application id and initializes the SDK before the multidex application's
 * own onCreate runs.
 */
package com.qk.game;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;

/**
 * Application의 onCreate()를 정의 한다.
 */
public class GameApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}

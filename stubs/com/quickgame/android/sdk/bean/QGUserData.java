// Part of the game SDK stand-in: the signed-in user that login answers with.
package com.quickgame.android.sdk.bean;

public class QGUserData {
    private final String userName;
    private final String uid;
    private final String token;
    private final String openType;
    private final boolean guest;

    public QGUserData(String userName, String uid, String token, String openType, boolean guest) {
        this.userName = userName;
        this.uid = uid;
        this.token = token;
        this.openType = openType;
        this.guest = guest;
    }

    public String getUserName() {
        return userName;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getOpenType() {
        return openType;
    }

    public boolean isGuest() {
        return guest;
    }
}

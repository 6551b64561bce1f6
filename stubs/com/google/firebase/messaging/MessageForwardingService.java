// Stand-in for the MessageForwardingService of Firebase's Unity messaging library, which is served nowhere here:
// it logs the action, extras and data of each intent it gets.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MessageForwardingService", intent.getAction() + " " + intent.getExtras() + " " + intent.getData());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

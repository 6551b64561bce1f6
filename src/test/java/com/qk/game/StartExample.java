/*
 * Runs one whole session from the launch intent through SplashActivity into MainActivity, then
 * makes each request* call the game makes and delivers a push-style new intent. It then prints, in
 * call order, every log line under the Unity, SDK and Firebase tags. The calls run in sequence in
 * one activity, so later output depends on earlier calls, such as login before logout.
 */
package com.qk.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.MessageForwardingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start, not part of the test run: plays the launcher's part and the Unity game's, prints what reached the
 * stand-in Unity, the game SDK and Firebase, and ends with requestExit, which ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Starts MainActivity from the intent the splash actually sent, so whatever the splash put
        // in it reaches the game.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("launcher -> " + launch.getComponent().getClassName() + " -> " + next.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity game = controller.get();
        // Naming the game object comes first: calls made before it are dropped, and the init
        // result is only sent once the object is named.
        game.setUnityGameObjectName("GameManager");
        game.requestLogin();
        game.requestUpdateRole("1001", "12", "Hero", "S1", "3");
        // The fourth argument is parsed as an integer amount, so it must be digits only; a value
        // such as "9.90" throws NumberFormatException.
        game.requestPay("100 Gems", "P-1", "extra", "990", "gems_100", "1001", "12", "Hero", "S1", "3", "");
        game.requestShare();
        game.requestUserCenter();
        game.requestLogout();
        // MainActivity is expected to forward this intent's extras and data to
        // MessageForwardingService as a started service. The service is then built from that
        // queued intent and run, so its log line appears.
        controller.newIntent(new Intent().putExtra("gcm.notification.body", "hello").setData(Uri.parse("qk://push/1")));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(MessageForwardingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        List<String> tags = List.of("Unity", "QuickGameManager", "MessageForwardingService");
        ShadowLog.getLogs().stream().filter(item -> tags.contains(item.tag)).forEach(item -> System.out.println(item.tag + ": " + item.msg));
        System.out.println("requestExit: the game ends the process");
        // requestExit finishes the activity. The process exit runs from queued main-looper work,
        // so the idle on the next line ends the JVM, and nothing after it runs.
        game.requestExit();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Tests the launch path and the storage-read permission flow of SplashActivity under Robolectric.
 * Each test works on its own created SplashActivity held in the field splash. A test either calls
 * CheckPermission or feeds onRequestPermissionsResult directly with request code 1. It then reads
 * the latest AlertDialog through its shadow, taps the positive button and checks which activity
 * was started next and whether the splash is finishing. Dialog texts are compared as
 * "title|message" strings built from the test R strings.
 */
package com.qk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.quickgame.outksdk.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The one permission the tests deal with. The array goes to onRequestPermissionsResult as is,
     * and its first element is both the expected requested permission and the key for the
     * rationale setting.
     */
    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh SplashActivity
     * that has only been created, not started or resumed.
     */
    private final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

    /**
     * Joins the latest dialog's title and message with "|", so a single assertEquals against
     * texts(...) checks both parts.
     */
    private String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
    }

    /**
     * Builds the expected "title|message" from resource ids, so comparisons follow whatever the
     * string resources hold.
     */
    private String texts(int title, int message) {
        return app.getString(title) + "|" + app.getString(message);
    }

    /**
     * Idling the main looper after the click runs whatever the click queued, so a follow-up dialog
     * or started activity exists before the caller asserts.
     */
    private void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns. Repeated calls therefore see only
     * later starts, and null means nothing new was started.
     */
    private String nextStarted() {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The launch intent resolves to SplashActivity. setup() runs create, start and resume, after
     * which the window background must be black, MainActivity must have been started and the
     * splash must be finishing.
     */
    @Test
    public void launcherStartsFacebookPaintsBlackAndOpensMainActivity() {
        // The application object must be GameApplication, and the Facebook SDK must already be
        // initialised with the manifest's app id before any activity runs.
        assertTrue(app instanceof GameApplication);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("YOUR_FACEBOOK_APP_ID", FacebookSdk.getApplicationId());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity launched = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(Color.BLACK, ((ColorDrawable) launched.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(MainActivity.class.getName(), shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launched.isFinishing());
    }

    @Test
    public void deniedWithRationaleShowsDeniedThenExplanationAgain() {
        // Without the permission, CheckPermission must show the explanation dialog first. Only
        // confirming it requests READ, with request code 1.
        splash.CheckPermission();
        assertEquals(texts(R.string.PermissionExplanationTitle, R.string.PermissionExplanationMessage), dialogText());
        ok();
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(READ[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // With a rationale due, a denial counts as an ordinary refusal: the denied dialog appears,
        // and confirming it brings the explanation back while the splash stays open.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ[0], true);
        splash.onRequestPermissionsResult(1, READ, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(texts(R.string.PermissionDeniedTitle, R.string.PermissionDeniedMassage), dialogText());
        ok();
        assertEquals(texts(R.string.PermissionExplanationTitle, R.string.PermissionExplanationMessage), dialogText());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void dontAskAgainOpensAppSettingsAndFinishes() {
        // The rationale flag is left at its default of false here, so the denial is handled as
        // "don't ask again". Confirming opens this package's app-details settings and finishes the
        // splash.
        splash.onRequestPermissionsResult(1, READ, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(texts(R.string.PermissionDeniedTitle, R.string.PermissionDontAskAgainDeniedMassage), dialogText());
        ok();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quickgame.outksdk.test", settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedOpensMainActivityAndAnEmptyResultDoesNothing() {
        // A result with no permissions and no grant results must show no dialog and start nothing.
        splash.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(nextStarted());

        // A granted result starts MainActivity at once. Granting READ on the application then
        // makes CheckPermission skip every dialog and start MainActivity again, since nextStarted
        // already consumed the first start.
        splash.onRequestPermissionsResult(1, READ, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), nextStarted());
        shadowOf(app).grantPermissions(READ);
        splash.CheckPermission();
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
    }
}

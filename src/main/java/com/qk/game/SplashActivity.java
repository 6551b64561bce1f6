/*
 * Launch screen that paints its window black and, on each start, opens MainActivity at once and
 * finishes itself. The other methods form a permission flow for reading storage. CheckPermission
 * proceeds straight away below Android M or when the permission is already granted; otherwise it
 * shows an explanation dialog whose OK button requests the permission. The result handler then
 * proceeds, shows a denial dialog that loops back to the explanation, or, when the user chose not
 * to be asked again, opens the app's settings page and finishes.
 */
package com.qk.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quickgame.outksdk.test.R;

/**
 * 입장 Activity를 상속받는다.
 */

public class SplashActivity extends Activity {

    private static final String TAG = "quick";

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // Each start hands off directly to MainActivity; CheckPermission is not consulted on this
        // path.
        PermssionCheckComplete();
    }


    void CheckPermission()
    {
        // Runtime permissions exist only from API 23; on older versions the install-time grant is
        // enough, so the flow completes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            boolean granted = true;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                granted = false;

            if (granted)
            {
                PermssionCheckComplete();
            }
            else
            {
                ShowPermissionExplanation();
            }
        }
        else
        {
            PermssionCheckComplete();
        }
    }

    void RequestPermission()
    {
        // Request code 1 is passed, but onRequestPermissionsResult does not branch on the code.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
    }

    void ShowPermissionExplanation()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.PermissionExplanationTitle);
        builder.setMessage(R.string.PermissionExplanationMessage);
        // Not cancelable, so the only way out is OK, which always leads to the system permission
        // prompt.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.e(TAG,"ShowPermissionExplanation : OK");
                RequestPermission();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void ShowPermissionDenied()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.PermissionDeniedTitle);
        builder.setMessage(R.string.PermissionDeniedMassage);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.e(TAG,"ShowPermissionDenied");
                // Loops back to the explanation dialog, so a plain denial is followed by another
                // request.
                ShowPermissionExplanation();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void ShowPermissionDontAskAgainDenied()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.PermissionDeniedTitle);
        builder.setMessage(R.string.PermissionDontAskAgainDeniedMassage);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.e(TAG,"ShowPermissionDontAskAgainDenied");
                // Opens this package's system settings page, where the permission can be turned on
                // by hand; the splash finishes right after, so no activity result is handled here.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getBaseContext().getPackageName()));
                startActivityForResult(intent, 0);
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        Log.e(TAG,"onRequestPermissionsResult");

        // Each result entry is handled on its own; with the single permission requested there is
        // one entry. An empty array, as from an interrupted request, shows no dialog and does not
        // proceed.
        for(int i=0; i<grantResults.length;i++)
        {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                // After a denial, a false rationale flag means the user picked "don't ask again",
                // so only the settings route is left.
                if(shouldShowRequestPermissionRationale(permissions[i]) == false)
                    ShowPermissionDontAskAgainDenied();
                else
                    ShowPermissionDenied();
            }
            else
            {
                PermssionCheckComplete();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void PermssionCheckComplete()
    {
        // Starts MainActivity and finishes the splash, so Back does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

/*
 * Part of the RxPermissions stand-in: an invisible activity that asks the platform for the
 * permissions of one request and hands the user's answer back to RxPermissions, then closes.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionRequestActivity extends Activity {

    static final String EXTRA_REQUEST = "request", EXTRA_PERMISSIONS = "permissions";

    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer(granted);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closed without an answer: nothing was granted.
        if (isFinishing()) answer(false);
        super.onDestroy();
    }

    private void answer(boolean granted) {
        if (!answered) {
            answered = true;
            RxPermissions.answer(getIntent().getIntExtra(EXTRA_REQUEST, 0), granted);
        }
    }
}

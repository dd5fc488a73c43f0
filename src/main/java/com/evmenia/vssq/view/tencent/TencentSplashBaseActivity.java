/*
 * Checks runtime permissions for the ad launch screens before any ad loads. initStartup calls
 * checkPermissionsAndStart. On API 23 and later it asks for whichever of three permissions are
 * missing; on older versions, or when all three are already granted, it calls the subclass's
 * loadAd. A failed request shows a message, opens the app's settings page and finishes.
 */
package com.evmenia.vssq.view.tencent;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.evmenia.vssq.appbase.BaseAdsActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class TencentSplashBaseActivity extends BaseAdsActivity {
    /**
     * Returns 0; subclasses override it with their own layout.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initStartup() {
        checkPermissionsAndStart();
    }

    public void checkPermissionsAndStart(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions();
        } else {
            loadAd();
        }
    }
    /**
     * loadAd runs at once only if all three permissions are already granted; otherwise a single
     * request with code 1024 asks for just the missing ones.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRequiredPermissions(){
        // Marshmallow特权管理
        List<String> authRequests = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            authRequests.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            authRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            authRequests.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (authRequests.size() == 0) {
            loadAd();
        } else {
            String[] perm=new String[authRequests.size()];
            authRequests.toArray(perm);
            requestPermissions(perm, 1024);
        }
    }

    /**
     * Loads only for code 1024 with no denial; a result for any other request code also takes the
     * settings branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 && allGranted(grantResults)) {
            loadAd();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns false on the first denial, and true for an empty array, so an empty result still
     * leads to loadAd.
     */
    private boolean allGranted(int[] grantResults) {
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    protected abstract void loadAd();

    @Override
    protected void releaseResources() {

    }
}

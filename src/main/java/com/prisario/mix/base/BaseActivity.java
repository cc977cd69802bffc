package com.prisario.mix.base;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseFragment;
import app.platform.StatusBarUtils;

/**
 * Base of the DJ app screens: a translucent status bar, the onPreCreate / onViewCreated hooks and
 * the permission results split into granted and denied lists.
 */
public class BaseActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarStyle(this, false);
    }

    @Override
    public boolean beforeInitView(Bundle savedInstanceState) {
        return onPreCreate(savedInstanceState);
    }

    /**
     * Runs before the content view is set; true finishes the activity.
     */
    public boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        onViewCreated(view, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Called by the pages after a change that the screen's own views may have to follow.
     */
    public void onPreCreate() {
    }

    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean wasLandscape = landscape;
        super.onConfigurationChanged(newConfig);
        if (landscape != wasLandscape) {
            updateSpanCount(landscape);
        }
    }

    public void updateSpanCount(boolean landscape) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        }
        onPermissionsResult(requestCode, denied);
    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Called after every request with the permissions that were denied (empty when all were
     * granted).
     */
    public void onPermissionsResult(int requestCode, List<String> deniedPerms) {
        onPermissionResult(requestCode, deniedPerms);
    }

    public void onPermissionResult(int requestCode, List<String> deniedPerms) {
    }

    public void onPermissionDenied(int requestCode, List<String> perms) {
    }

    public void showPermissionRationale(int requestCode, List<String> perms) {
    }
}

package com.prisario.privacy;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.platform.ActivityTracker;
import app.platform.dialog.DialogManager;
import app.platform.message.MessageDialogUtil;
import app.platform.thread.BackgroundExecutor;
import app.util.AppUtils;
import privacy.PolicyLoadListener;
import privacy.PolicyLoader;
import privacy.ViewUtils;

/**
 * The privacy policy. Its text comes from PolicyLoader, which delivers it into textView; the
 * policy's address is not known here, so the loader reads the bundled asset. A wait message shows
 * until then. A loader still running (after a rotation) is reused.
 */
public class PrivacyPolicyActivity extends AppCompatActivity implements PolicyLoadListener {
    public TextView textView;
    public final MessageDialogUtil.MessageDialogBuilder waitDialog = new MessageDialogUtil.MessageDialogBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.getInstance().register(this, null);
        int padding = ViewUtils.dpToPx(this, 16);
        textView = new TextView(this);
        textView.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        MessageDialogUtil.show(this, waitDialog);
        PolicyLoader loader = AppUtils.policyLoader;
        if (loader != null && loader.loading) {
            loader.callback = this;
        } else {
            loader = AppUtils.policyLoader = new PolicyLoader("privacy_policy.txt", null);
            loader.callback = this;
            BackgroundExecutor.get().execute(loader);
        }
    }

    @Override
    protected void onDestroy() {
        if (AppUtils.policyLoader != null && AppUtils.policyLoader.callback == this) {
            AppUtils.policyLoader.callback = null;
        }
        DialogManager.dismiss(this, waitDialog);
        super.onDestroy();
    }
}

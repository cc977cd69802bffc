/*
 * Builds and runs the app's settings screen. initView wires each preference row to this activity,
 * picks a brand-specific notification-permission adapter, registers with the app wall config and
 * the update manager, and restores the scroll position. Clicks arrive in onClick and toggle
 * changes in onPreferenceChanged; both branch on the view id. onResume re-reads the notification
 * permission every time the screen returns, so initView must have set notificationHelper and
 * useNotificationItem before it runs. The scroll position is saved as a fraction of content height
 * so it survives recreation.
 */
package com.prisario.mix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.service.RecordService;
import com.prisario.mix.view.PreferenceItemView;
import com.lb.library.AndroidUtil;

import app.appwall.AppWallConfig;
import app.appwall.AppWallObserver;
import app.language.LanguageHelper;
import lib.kit.ads.AdManager;
import app.playlist.AudioDataManager;
import app.library.action.RecordOptionDialog;
import app.mix.listener.PermissionClickListener;
import app.mix.listener.SettingTimeModeListener;
import app.model.ShowGuideEvent;
import app.permission.rom.FallbackPermissionAdapter;
import app.permission.rom.FlymePermissionAdapter;
import app.permission.rom.HuaweiPermissionAdapter;
import app.permission.rom.MiuiPermissionAdapter;
import app.permission.rom.OppoPermissionAdapter;
import app.permission.rom.OtherPermissionAdapter;
import app.permission.rom.PermissionAdapter;
import app.permission.rom.PermissionState;
import app.permission.rom.QikuPermissionAdapter;
import app.permission.rom.VivoPermissionAdapter;
import app.platform.ActivityTracker;
import app.platform.ColorUtils;
import app.platform.DeviceState;
import app.platform.Logger;
import app.platform.StatusBarUtils;
import app.platform.ToastUtils;
import app.platform.dialog.AlertDialogUtil;
import app.platform.dialog.BaseDialog;
import app.platform.dialog.ListPickerDialog;
import app.platform.message.MessageDialogUtil;
import app.update.CheckClickListener;
import app.update.DataChangeListener;
import app.update.NewsCheckTask;
import app.update.UpdateManager;
import app.util.AppUtils;
import app.util2.SettingsPreferences;
import app.util2.VibrationHelper;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

import java.util.ArrayList;

import mix.music.djing.remix.song.R;

/**
 * Acts as its own listener in four roles: toggle changes from PreferenceItemView, plain clicks,
 * app wall count changes, and update-manager data changes. The last two both land in
 * onDataChanged.
 */
public class SettingActivity extends BaseDJMusicActivity implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, AppWallObserver.Listener, DataChangeListener {
    /**
     * Chosen once in initView from the device brand, then queried in every onResume to decide the
     * notification checkbox.
     */
    public PermissionAdapter notificationHelper;
    public PreferenceItemView checkUpdateItem, hideUpdateReminderItem, useNotificationItem;
    public TextView hotAppCountView, playbackCategoryTitle;
    public PreferenceItemView recordTypeItem, recordFormatItem, timeModeItem;
    /**
     * Kept so onSaveInstanceState can read the scroll offset that initView later restores.
     */
    public ScrollView settingScrollView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView(View self, Bundle savedInstanceState) {
        // Status bar padding is only applied when the screen is not in landscape mode.
        if (!landscapeRequested) {
            StatusBarUtils.applyStatusBarPadding(self.findViewById(R.id.status_bar_space));
        }
        Toolbar toolbar = self.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);

        // 初始化通知权限管理接口
        if (DeviceState.isBrand("xiaomi")) {
            notificationHelper = new MiuiPermissionAdapter();
        } else if (DeviceState.isBrand("huawei")) {
            notificationHelper = new HuaweiPermissionAdapter();
        } else if (DeviceState.isBrand("oppo")) {
            notificationHelper = new OppoPermissionAdapter();
        } else if (DeviceState.isBrand("qiku")) {
            notificationHelper = new QikuPermissionAdapter();
        } else if (DeviceState.isBrand("flyme")) {
            notificationHelper = new FlymePermissionAdapter();
        } else if (DeviceState.isBrand("vivo")) {
            notificationHelper = new VivoPermissionAdapter();
        } else if (DeviceState.isBrand("samsung")) {
            // Brands are tested in order and the first match wins. Samsung gets
            // OtherPermissionAdapter, and any brand not listed gets FallbackPermissionAdapter.
            notificationHelper = new OtherPermissionAdapter();
        } else {
            notificationHelper = new FallbackPermissionAdapter();
        }

        // These two category blocks only show in landscape mode. In portrait, onResume drives the
        // playback title from the notification row instead.
        findViewById(R.id.general_category).setVisibility(landscapeRequested ? View.VISIBLE : View.GONE);
        findViewById(R.id.playback_category).setVisibility(landscapeRequested ? View.VISIBLE : View.GONE);
        findViewById(R.id.preference_guide).setOnClickListener(this);
        PreferenceItemView itemView = findViewById(R.id.preference_keep_screen_on);
        itemView.setOnPreferenceChangedListener(this);
        //录音选项
        recordFormatItem = self.findViewById(R.id.preference_record_format);
        recordFormatItem.setOnClickListener(this);
        // Type code 2 means record format; updateRecordTips shows WAV for a stored 0 and MP3 for
        // anything else.
        updateRecordTips(2, SettingsPreferences.getInstance().getRecordFormat());
        recordTypeItem = self.findViewById(R.id.preference_record_type);
        // Choosing the record type is only offered on Android 10 and above. Below that the row is
        // hidden and gets no click listener, so onClick never sees its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recordTypeItem.setOnClickListener(this);
            recordTypeItem.setVisibility(View.VISIBLE);
            updateRecordTips(1, SettingsPreferences.getInstance().getRecordType());
        } else {
            recordTypeItem.setVisibility(View.GONE);
        }
        timeModeItem = self.findViewById(R.id.preference_time_mode);
        timeModeItem.setOnClickListener(this);
        timeModeItem.setVisibility(landscapeRequested ? View.VISIBLE : View.GONE);
        SharedPreferences preferences = SettingsPreferences.getInstance().getPreferences();
        // The stored "time_mode" is 0 = played, 1 = remaining or 2 = total, and defaults to played
        // when the preferences object is null.
        timeModeItem.setTips(getTimeModeTips(preferences == null ? 0 : preferences.getInt("time_mode", 0)));

        // 全面屏设置
        PreferenceItemView fullScreen = self.findViewById(R.id.preference_full_screen);
        // The full-screen toggle and its divider are only shown on Android 9 and above, and they
        // are shown or hidden together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            fullScreen.setVisibility(View.VISIBLE);
            fullScreen.setOnPreferenceChangedListener(this);
            self.findViewById(R.id.preference_full_screen_divider).setVisibility(View.VISIBLE);
        } else {
            fullScreen.setVisibility(View.GONE);
            self.findViewById(R.id.preference_full_screen_divider).setVisibility(View.GONE);
        }

        playbackCategoryTitle = self.findViewById(R.id.playback_category_title);
        useNotificationItem = self.findViewById(R.id.preference_use_notification);
        useNotificationItem.setOnClickListener(this);
        itemView = self.findViewById(R.id.preference_vibration_during_sliding);
        itemView.setOnPreferenceChangedListener(this);
        itemView = self.findViewById(R.id.preference_use_english);
        itemView.setOnPreferenceChangedListener(this);

        self.findViewById(R.id.preference_share).setOnClickListener(this);
        self.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        self.findViewById(R.id.preference_hot_app).setOnClickListener(this);
        self.findViewById(R.id.preference_stop_ads).setOnClickListener(this);


        hotAppCountView = (TextView) self.findViewById(R.id.preference_hot_app_count);
        // The badge's red oval background is drawn in code rather than taken from a resource.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xfffe2626);
        hotAppCountView.setBackground(drawable);
        // Registering and then calling onDataChanged once fills the badge with the current count
        // before any change event arrives. onDestroy removes this listener again.
        AppWallConfig.getInstance().addListener(this);
        onDataChanged();
        hideUpdateReminderItem = (PreferenceItemView) self.findViewById(R.id.preference_hide_update_reminder);
        // Mirrors the stored hide-reminder flag; onClick flips it and writes it back.
        hideUpdateReminderItem.setSelected(UpdateManager.getInstance().isReminderHidden());
        hideUpdateReminderItem.setOnClickListener(this);
        checkUpdateItem = (PreferenceItemView) self.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        checkUpdateItem.getSelectBox().setTag(null);
        // The check-update box is always shown as checked, whatever state is stored.
        ToastUtils.setChecked(checkUpdateItem.getSelectBox(), true);

        // 注册设置界面的News检测
        UpdateManager updateManager = UpdateManager.getInstance();
        // This flag stops the debug toast in the check-update branch from reporting a missing news
        // check. The tracker, the activity and the listener fields are all set before the task is
        // queued, so NewsCheckTask can find them.
        updateManager.settingNewsCalled = true;
        ActivityTracker.getInstance().listeners.add(updateManager);
        updateManager.newsActivity = this;
        updateManager.newsListener = this;
        updateManager.taskQueue.submit(new NewsCheckTask(updateManager));

        settingScrollView = findViewById(R.id.setting_scroll_view);
        //恢复滚动到指定位置
        if (savedInstanceState != null) {
            // The saved value is the fraction of content height at the viewport's bottom edge. The
            // restore is posted so the heights are measured first. Example: content 2000, viewport
            // 800, saved 0.6 gives scrollTo 2000×0.6−800 = 400. The proportional value keeps the
            // same region in view if content height changes. Negative results are clamped by
            // ScrollView.
            float scrollPercent = savedInstanceState.getFloat("scrollPercent", 0);
            settingScrollView.post(new Runnable() {
                @Override
                public void run() {
                    int viewHeight = settingScrollView.getHeight();
                    int contentHeight = settingScrollView.getChildAt(0).getHeight();
                    settingScrollView.scrollTo(0, (int) (contentHeight * scrollPercent - viewHeight));
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (settingScrollView != null) {
            int scrollY = settingScrollView.getScrollY();
            int height = settingScrollView.getHeight();
            int contentHeight = settingScrollView.getChildAt(0).getHeight();
            // Skips saving when the content has no height, which avoids dividing by zero. Restore
            // then uses its default of 0.
            if (contentHeight > 0) {
                // Example: scrollY 400, height 800, content 2000 gives (400+800)/2000 = 0.6.
                float scrollPercent = ((float) (scrollY + height)) / contentHeight;
                outState.putFloat("scrollPercent", scrollPercent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_guide) {
            // Posts the guide event and then closes this screen, so the guide shows on the
            // previous one.
            AudioDataManager.getInstance().post(new ShowGuideEvent());
            AndroidUtil.end(this);
        } else if (v.getId() == R.id.preference_record_format) {
            // The dialog only opens when ViewUtils.isRecordAllowed passes; otherwise the click
            // does nothing. Its "type" argument 2 uses the same code as updateRecordTips for
            // format.
            if (ViewUtils.isRecordAllowed()) {
                RecordOptionDialog dialog = new RecordOptionDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), null);
            }
        } else if (v.getId() == R.id.preference_use_notification) {
            // The dialog message embeds the state's message, and the positive button hands the
            // same state to PermissionClickListener.
            PermissionState permissionState = PermissionState.create(32);
            AlertDialogUtil.AlertDialogBuilder builder = AppUtils.buildImageConfig(this);
            builder.title = getString(R.string.permission_setting);
            builder.message = getString(R.string.notification_permission_tip, permissionState.message);
            builder.positiveText = getString(com.prisario.audio.R.string.permission_open);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveListener = new PermissionClickListener(this, permissionState);
            AlertDialogUtil.show(this, builder);
        } else if (v.getId() == R.id.preference_record_type) {
            if (ViewUtils.isRecordAllowed()) {
                RecordOptionDialog dialog = new RecordOptionDialog();
                Bundle bundle = new Bundle();
                // Type 1 is the record-type choice, matching updateRecordTips.
                bundle.putInt("type", 1);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), null);
            }
        } else if (v.getId() == R.id.preference_time_mode) {
            // 时间模式设置
            ListPickerDialog.Config config = new ListPickerDialog.Config();
            // The config is filled with fixed defaults first. The skin block below then overrides
            // the placeholder and all of the colours, so only the sizes, offsets, flags and
            // typeface keep their values here.
            config.yOffset = -10;
            config.items = null;
            config.width = -2;
            config.titleTextSize = ViewUtils.dpToPx(this, 20);
            config.buttonTextSize = ViewUtils.dpToPx(this, 16);
            config.itemTextSize = ViewUtils.dpToPx(this, 14);
            config.titleTypeface = config.itemTypeface = (Typeface.create("sans-serif-medium", Typeface.NORMAL));
            config.placeholderDrawable = new ColorDrawable(-1);
            config.itemTextColor = -10066330;
            config.highlightColor = -15032591;
            config.showTitle = true;
            config.showDivider = true;
            config.centered = true;
            config.dimAmount = 0.35f;
            config.separatorColor = (ColorUtils.withAlpha(0, 437952241));
            config.selectedTextColor = -15032591;
            config.dividerColor = (ColorUtils.withAlpha(0, 437952241));
            config.selectedColor = -15032591;
            config.titleColor = -16777216;


            SkinStyle skinStyle = SkinManager.getInstance().getStyle();
            config.placeholderDrawable = skinStyle.getPlaceholderDrawable();
            config.showTitle = true;
            config.titleColor = skinStyle.getSecondaryTextColor();
            config.itemTextColor = skinStyle.getSecondaryTextColor();
            config.highlightColor = skinStyle.getHighlightColor();
            config.selectedColor = skinStyle.getHighlightColor();
            config.selectedTextColor = skinStyle.getHighlightColor();
            config.dividerColor = ViewUtils.applyAlpha(0, skinStyle.getPrimaryTextColor());
            config.separatorColor = ViewUtils.applyAlpha(0, skinStyle.getPrimaryTextColor());

            config.title = (getString(R.string.pref_time_mode));
            config.items = (new ArrayList<String>());
            // Items are added in the order of the mode constants 0, 1, 2, so list position equals
            // the stored "time_mode" and selectedIndex lines up with it.
            config.items.add(getTimeModeTips(MIX_EXTRA_TIP_MODE_PLAYED_TIME));
            config.items.add(getTimeModeTips(MIX_EXTRA_TIP_MODE_REMAIN_TIME));
            config.items.add(getTimeModeTips(MIX_EXTRA_TIP_MODE_TOTAL_TIME));
            SharedPreferences preferences = SettingsPreferences.getInstance().getPreferences();
            config.selectedIndex = preferences != null ? preferences.getInt("time_mode", 0) : 0;
            config.listener = (new SettingTimeModeListener(this));
            // Nothing is shown while the activity is finishing. A dialog already registered under
            // this config's key is reused, so repeated clicks show the same instance.
            if (!isFinishing()) {
                BaseDialog dialog = BaseDialog.dialogs.get(config.getKey(this));
                (dialog == null ? new ListPickerDialog(this, config) : dialog).show();
            }
        } else if (v.getId() == R.id.preference_hot_app) {
            // 礼品墙
            GiftActivity.launch(this, 0);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            // The rate row only asks AdManager to show an ad, using the application context.
            AdManager.getInstance().showAd(getApplicationContext());
        } else if (v.getId() == R.id.preference_share) {
            // Sends a plain-text share with a Play Store link built from this package name. Any
            // failure, such as no app able to receive it, is printed and ignored.
            try {
                String shareTitle = getResources().getString(com.prisario.audio.R.string.common_share_title);
                String shareContent = getResources().getString(com.prisario.audio.R.string.common_share_prefix_msg) + "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, shareTitle));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.preference_stop_ads) {
            //去广告
            ViewUtils.openGooglePlayBrowser(this, "https://play.google.com/store/apps/details?id=" + getString(R.string.charge_package_name));
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // Flips the row's selection and stores it under the key that isReminderHidden reads in
            // initView.
            boolean hide = !hideUpdateReminderItem.isSelected();
            hideUpdateReminderItem.setSelected(hide);
            UpdateManager.getInstance().preferences.putBoolean("KEY_HIDE_UPDATE_REMINDER", hide);
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateManager updateManager = UpdateManager.getInstance();
            // 调试模式下提示未完成的检测调用
            if (Logger.debug) {
                // At most one toast is shown: the home-check flag is tested first, then the news
                // flag that initView sets.
                String message;
                if (!updateManager.homeCheckCalled) {
                    message = "\u9996\u9875\u6ca1\u6709\u8c03\u7528\u68c0\u67e5\u66f4\u65b0";
                    ToastUtils.show(this, 0, message);
                } else if (!updateManager.settingNewsCalled) {
                    message = "\u8bbe\u7f6e\u754c\u9762\u6ca1\u6709\u8c03\u7528News\u68c0\u6d4b";
                    ToastUtils.show(this, 0, message);
                }
            }
            // Registers the manager, queues the check task, and then shows a cancellable
            // "checking" dialog. Cancelling hands both the manager and that same task to
            // CheckClickListener.
            ActivityTracker.getInstance().listeners.add(updateManager);
            updateManager.checkActivity = this;
            UpdateManager.CheckTask checkTask = updateManager.new CheckTask(null);
            updateManager.taskQueue.submit(checkTask);
            MessageDialogUtil.MessageDialogBuilder builder = MessageDialogUtil.MessageDialogBuilder.create(this);
            builder.message = getString(R.string.check_for_update);
            builder.cancelable = true;
            builder.cancelListener = new CheckClickListener(updateManager, checkTask);
            MessageDialogUtil.show(this, builder);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        // The vibration helper read its switch when it was made; a language change recreates the screen.
        // The screen settings apply here at once and to the mixer when it resumes.
        if (view.getId() == R.id.preference_vibration_during_sliding) {
            VibrationHelper.getInstance().vibrateEnabled = selected;
        } else if (view.getId() == R.id.preference_use_english) {
            LanguageHelper.resetActivityIfLanguageChanged(this);
        } else if (view.getId() == R.id.preference_keep_screen_on || view.getId() == R.id.preference_full_screen) {
            applyScreenSettings();
        }
    }

    @Override
    public void onDataChanged() {
        // Called once from initView and again on each app wall change. A count of zero hides the
        // badge with INVISIBLE, so its layout space is kept.
        int count = AppWallConfig.getInstance().getHotAppCount();
        hotAppCountView.setText(String.valueOf(count));
        hotAppCountView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops the config from calling onDataChanged on this screen's
        // views after destruction.
        AppWallConfig.getInstance().observer.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The permission counts as available when the adapter reports type 0.
        boolean firstResume = useNotificationItem.getVisibility() == View.GONE;
        boolean availablePermission = notificationHelper.getPermissionState(this).type == 0;
        ToastUtils.setChecked(useNotificationItem, availablePermission);
        // Restarts the recording service with ACTION_UPDATE_NOTIFICATION only when the row is not
        // GONE, the permission is available and a recording is running. This refreshes the
        // recording's notification.
        if (!firstResume && availablePermission && RecordService.recording) {
            RecordService.startRecordService(this, "ACTION_UPDATE_NOTIFICATION");
        }
        // In landscape the playback title always shows; in portrait it follows the notification
        // row's visibility.
        if (landscapeRequested) {
            playbackCategoryTitle.setVisibility(View.VISIBLE);
        } else {
            playbackCategoryTitle.setVisibility(useNotificationItem.getVisibility());
        }
        super.onResume();
    }

    /**
     * Mode codes stored under "time_mode"; they also serve as list positions in the time-mode
     * picker.
     */
    private static final int MIX_EXTRA_TIP_MODE_PLAYED_TIME = 0;
    private static final int MIX_EXTRA_TIP_MODE_REMAIN_TIME = 1;
    private static final int MIX_EXTRA_TIP_MODE_TOTAL_TIME = 2;

    /**
     * Appends a sample readout to the mode's label. Example: mode 1 gives the remain label plus
     * "(00:10/-2:50)". Any code other than 1 or 2 falls back to the played-time label.
     */
    public final String getTimeModeTips(int mode) {
        int strId;
        String value;
        if (MIX_EXTRA_TIP_MODE_REMAIN_TIME == mode) {
            value = "(00:10/-2:50)";
            strId = R.string.pref_time_mode_remain;
        } else if (MIX_EXTRA_TIP_MODE_TOTAL_TIME == mode) {
            value = "(00:10/3:00)";
            strId = R.string.pref_time_mode_total;
        } else {
            value = "(00:10)";
            strId = R.string.pref_time_mode_played;
        }
        return getString(strId) + value;
    }

    /**
     * The stored record format value that updateRecordTips shows as WAV.
     */
    public static final int INITIAL_VALUE = 0;

    /**
     * Type 1 updates the record-type row (value 1 means internal audio, anything else microphone).
     * Type 2 updates the format row. Any other type changes nothing.
     */
    public void updateRecordTips(int type, int value) {
        if (type == 1) {
            recordTypeItem.setTips(getString(value == 1 ? R.string.internal_audio : R.string.microphone));
        } else if (type == 2) {
            recordFormatItem.setTips(value == INITIAL_VALUE ?
                    R.string.pref_recording_format_wav : R.string.pref_recording_format_mp3);
        }
    }
}

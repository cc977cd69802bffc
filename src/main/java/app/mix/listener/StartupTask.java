/*
 * Background thread started from the welcome screen. It deletes stale files from the Transcode
 * data folder, then handles first-launch setup, and finally tells the splash task to start when
 * ready. On the first launch it records consent and clears the first-start flag; on later launches
 * it runs the startup manager instead.
 */
package app.mix.listener;

import android.content.SharedPreferences;

import com.prisario.mix.activity.WelcomeActivity;

import app.platform.FileUtils;
import app.ringtone.prefs.PreferenceHelper;
import app.startup.StartupManager;
import privacy.ViewUtils;

import java.io.File;
import java.util.Date;

public class StartupTask extends Thread {
    public final WelcomeActivity activity;

    // 剔除五天前的垃圾数据
    @Override
    public void run() {
        try {
            String mTranscodeFilePath = ViewUtils.getDataDir() + "Transcode/";
            File[] datas = new File(mTranscodeFilePath).listFiles();
            long current = new Date().getTime();
            // listFiles returns null when the folder is missing or cannot be read, and then no
            // files are touched.
            if (datas != null) {
                for (File data : datas) {//循环删除缓存目录下的文件
                    // 432000000 ms is 5 × 24 × 3600 × 1000. Because the test is strictly greater,
                    // a file modified exactly five days ago is kept.
                    if (current - data.lastModified() > 432000000L) {
                        FileUtils.delete(data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences();
        boolean z = true;
        // With no preferences available, the run is treated as a first launch.
        if (preferences != null) {
            z = preferences.getBoolean("preference_first_start", true);
        }
        if (z) {
            StartupManager.getInstance().consent.setConsent(true);
            PreferenceHelper.getInstance().putBoolean("preference_first_start", false);
        }
        if (!z) {
            StartupManager.getInstance().onStartup();
        }

        // Reached on every run, even when cleanup fails, since those errors are caught above.
        this.activity.splashTask.startWhenReady();
    }

    public StartupTask(WelcomeActivity activity) {
        this.activity = activity;
    }
}

/*
 * Hosts the output-folder list in an OutputFolderFragment and keeps the toolbar in step with a
 * selection mode. Entering selection swaps the menu for share and delete and passes the flag to
 * the fragment. The fragment reports picks back through updateSelectedCount. Share and delete work
 * on the fragment's selectedAudios. Back leaves selection mode first and leaves the screen only
 * from normal mode.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.audio.clip.AudioPlayerController;
import app.audio.dialog.DeleteAudioDialog;
import app.platform.StatusBarUtils;
import app.platform.ToastUtils;
import app.platform.thread.BackgroundExecutor;
import app.ringtone.dialog.BaseEventDialog;
import app.ringtone.misc.BackClickListener;
import app.ringtone.misc.MarkAudioViewedTask;
import app.ringtone.selector.OutputFolderFragment;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

//输出
public class AudioOutputActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Passed to the fragment as its "type" argument.
     */
    public static final int defaultType = 0;
    /**
     * Shared with the fragment through setSelectMode, and read by updateToolbar,
     * updateSelectedCount and onBackPressed.
     */
    public boolean selectMode = false;
    public Toolbar toolbar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        updateToolbar();
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(R.string.main_tab_outputfolder);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        // The fragment is added only on first creation. After a restore, the fragment manager
        // brings back the existing one instead of replacing it with an empty copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            OutputFolderFragment fragment = new OutputFolderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", defaultType);
            fragment.setArguments(bundle);
            transaction.replace(R.id.main_fragment_container, fragment, OutputFolderFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_output_folder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player singleton, which any playback started from this list used.
        AudioPlayerController.getInstance().player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AudioPlayerController.getInstance().isPlaying()) {
            AudioPlayerController.getInstance().player.pause();
        }
    }

    @Override
    public void onBackPressed() {
        BaseEventDialog eventDialog;
        if (selectMode) {
            selectMode = false;
            eventDialog = getOutputFragment();
            OutputFolderFragment fragment = (OutputFolderFragment) eventDialog;
            List<Audio> audios = fragment.selectedAudios;
            if (audios != null) {
                audios.clear();
                fragment.clearSelection(false);
            }
            ((AudioOutputActivity) fragment.activity).updateSelectedCount(0);
            ((OutputFolderFragment) getOutputFragment()).setSelectMode(selectMode);
            updateToolbar();
        } else {
            BackgroundExecutor.getInstance().execute(MarkAudioViewedTask.INSTANCE);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_share:
                OutputFolderFragment fragment = (OutputFolderFragment) getOutputFragment();
                if (fragment.selectedAudios != null && fragment.selectedAudios.size() != 0) {
                    if (fragment.selectedAudios.size() == 1) {
                        AppUtils.shareAudio(fragment.activity, fragment.selectedAudios.get(0));
                    } else {
                        BActivity activity = fragment.activity;
                        List<Audio> audios = fragment.selectedAudios;
                        try {
                            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                            ArrayList<Uri> uris = new ArrayList<>();
                            for (Audio audio : audios) {
                                Uri uri;
                                // A FileProvider URI is used when allowed, with a plain file URI
                                // as the fallback. The loop stops after the ninth URI, so
                                // selecting 12 audios shares the first 9.
                                if (AppUtils.canUseFileProvider()) {
                                    File file = new File(audio.path);
                                    uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_name), file);
                                } else {
                                    uri = null;
                                }
                                if (uri == null) {
                                    uri = Uri.fromFile(new File(audio.path));
                                }
                                uris.add(uri);
                                // 最多分享9个
                                if (uris.size() >= 9) {
                                    break;
                                }
                            }
                            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                            intent.setType("audio/*");
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                            return true;
                        } catch (Exception e) {
                            ToastUtils.showToast(activity, 0, activity.getResources().getString(R.string.share_failed));
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.showToastRes(fragment.activity, R.string.please_choose_audio);
                }
                break;
            case R.id.menu_select:
                selectMode = true;
                updateToolbar();
                ((OutputFolderFragment) getOutputFragment()).setSelectMode(selectMode);
                break;
            case R.id.menu_delete:
                if (AppUtils.canOperate()) {
                    fragment = (OutputFolderFragment) getOutputFragment();
                    if (fragment.selectedAudios != null && fragment.selectedAudios.size() != 0) {
                        // The adapter count is stored before the dialog opens so the fragment can
                        // compare it after deletion. The cast needs selectedAudios to be an
                        // ArrayList.
                        fragment.countBeforeDelete = fragment.adapter.getItemCount();
                        ArrayList<Audio> audioList = (ArrayList<Audio>) fragment.selectedAudios;
                        DeleteAudioDialog deleteAudioDialog = new DeleteAudioDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("audioList", audioList);
                        deleteAudioDialog.setArguments(bundle);
                        deleteAudioDialog.show(fragment.activity.getSupportFragmentManager(), null);
                    } else {
                        ToastUtils.showToastRes(fragment.activity, R.string.please_choose_audio);
                    }
                }
                break;
        }
        return true;
    }

    public BaseEventDialog getOutputFragment() {
        // Returns whatever sits in the fragment container as a BaseEventDialog. A failed cast is
        // caught and yields null.
        try {
            return (BaseEventDialog) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void updateToolbar() {
        // The menu is cleared before inflating so switching modes doesn't stack both menus.
        // Selection mode starts with a zero count in the title.
        toolbar.getMenu().clear();
        if (selectMode) {
            toolbar.setTitle("0 " + getString(R.string.selectd));
            toolbar.setNavigationIcon(R.drawable.vector_search_clear);
            toolbar.inflateMenu(R.menu.menu_activity_audio_output_selected);
        } else {
            toolbar.setTitle(R.string.main_tab_outputfolder);
            toolbar.setNavigationIcon(R.drawable.vector_menu_back);
            toolbar.inflateMenu(R.menu.menu_activity_audio_output_normal);
        }
    }

    public void updateSelectedCount(int count) {
        // Counts arriving outside selection mode are ignored, so the normal title is left as it
        // is.
        if (selectMode) {
            toolbar.setTitle(count + " " + getString(R.string.selectd));
        }
    }
}

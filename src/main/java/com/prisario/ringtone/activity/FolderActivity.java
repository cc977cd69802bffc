/*
 * Hosts a FolderFragment, opened with currentType 1, for browsing folders, and makes Back walk up
 * the folder tree before leaving. initView adds the fragment only on a fresh start, because after
 * a restore the fragment manager already holds it. onBackPressed stops playback first. While the
 * fragment's FileBrowser has a current file, it reloads the parent folder or the root, trims the
 * path bar and consumes the press. Otherwise the default back handling runs.
 */
package com.prisario.ringtone.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.ringtone.activity.base.BaseActivity;

import app.audio.ringtone.media.FileBrowser;
import app.audio.clip.AudioPlayerController;
import app.audio.ringtone.operation.FileOperations;
import app.ringtone.dialog.BaseEventDialog;
import app.ringtone.selector.FolderFragment;

import java.io.File;

import mix.music.djing.remix.song.R;

public class FolderActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_folder;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // A restored activity already has the fragment, so adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new FolderFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("currentType", 1);
            fragment.setArguments(arguments);
            transaction.replace(R.id.main_fragment_container, fragment, FolderFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (getCurrentFragment() instanceof FolderFragment) {
            FileBrowser fileBrowser = ((FolderFragment) getCurrentFragment()).fileBrowser;
            // Playback stops on every back press while the folder fragment is shown, including the
            // one that leaves the screen.
            AudioPlayerController.getInstance().stop();
            // While a folder is open, go up one level instead of leaving the screen
            if (fileBrowser.currentFile != null) {
                fileBrowser.reset();
                // atRoot decides both the path bar's back state and whether a parent folder is
                // computed.
                boolean atRoot = FileOperations.isSamePath(fileBrowser.rootDir, fileBrowser.currentFile);
                fileBrowser.backPressed = true;
                FileBrowser.Listener listener = fileBrowser.listener;
                if (listener != null) {
                    FolderFragment fragment = (FolderFragment) listener;
                    fragment.pathLayout.setBackState(atRoot);
                    File parent = null;
                    if (!atRoot) {
                        File current = fragment.fileBrowser.currentFile;
                        // A file steps up from its containing folder. For example, /a/b/x.mp3
                        // leads to /a/b and then to /a, and a folder /a/b also leads to /a.
                        File dir = current.isFile() ? new File(current.getParent()) : current;
                        parent = new File(dir.getParent());
                    }
                    // Passes a null folder when already at the root.
                    fragment.loadFolder(new Pair<>(parent, Boolean.TRUE));
                    if (fragment.pathLayout.getChildCount() > 0) {
                        LinearLayout pathLayout = fragment.pathLayout;
                        // Drops the last path entry so the path bar matches the folder just
                        // loaded.
                        pathLayout.removeViewAt(pathLayout.getChildCount() - 1);
                    }
                }
                // Returning here consumes the press, so the activity stays open.
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Returns null if the container holds a fragment that is not a BaseEventDialog, because the
     * cast failure is caught. The instanceof check in onBackPressed then falls through to the
     * default back handling.
     */
    public final BaseEventDialog getCurrentFragment() {
        try {
            return (BaseEventDialog) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Hosts a screen for picking audio files in one of several modes, given by the "type" extra. It
 * swaps a library list fragment and a folder fragment in one container. The toolbar switches
 * between a normal title bar and a search bar, and the typed text is lowercased and pushed into
 * the library fragment's adapter filter. The shared PlaylistManager playlist holds the selection,
 * and its size arrives through AudioEvent to drive the count label and the Next button. Next hands
 * off to a merge, mix or convert screen depending on type, and the folder, search mode and keyword
 * survive recreation through the saved state.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioFolder;
import com.lb.library.AndroidUtil;

import app.dialog.BaseFragment;
import ui.skin.SkinStyle;
import app.core.component.intent.IntentUtils;
import app.ringtone.event.AudioEvent;
import app.core.ringtone.menu.SortMenu;
import app.audio.clip.AudioPlayerController;
import app.audio.clip.PlaylistManager;
import app.ringtone.misc.SelectionRunnable;
import app.ringtone.selector.FolderFragment;
import app.ringtone.selector.RingtoneListFragment;
import privacy.ViewUtils;
import app.platform.ObjectUtils;
import app.platform.StatusBarUtils;

import java.util.ArrayList;
import java.util.Locale;

import mix.music.djing.remix.song.R;

public class AudioSelectActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Stays 1 when the intent carries no "type" extra. Types 1 and 4 hide the bottom bar, and
     * types 2, 3 and 5 each pick a different target for Next.
     */
    public int type = 1;
    public RingtoneListFragment libraryFragment;
    public FolderFragment folderFragment;
    public TextView titleView, selectCountView, nextButton;
    public ImageView sortButton, folderButton, searchCloseButton;
    public EditText searchEdit;
    public View layoutTitleSearch;
    public View layoutTitleNormal;
    /**
     * Folder whose songs the library fragment lists, or null for the whole library. It is written
     * to the saved state as "lastFolder" and read back on recreation.
     */
    public AudioFolder currentFolder;

    /**
     * The mode passed here is read back in onViewCreated and decides the bottom bar, the status
     * bar color and where Next leads.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AudioSelectActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_select;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A null intent falls back to an empty one, so type keeps its default of 1 instead of
        // throwing.
        type = (intent == null ? IntentUtils.EMPTY_INTENT : intent).getIntExtra("type", type);

        StatusBarUtils.applyStatusBarPadding(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layoutTitleNormal = toolbar.findViewById(R.id.layout_title_normal);
        layoutTitleSearch = toolbar.findViewById(R.id.layout_title_search);

        View titleLayout = layoutTitleNormal.findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(this);
        titleView = layoutTitleNormal.findViewById(R.id.title);
        sortButton = layoutTitleNormal.findViewById(R.id.menu_sort);
        folderButton = layoutTitleNormal.findViewById(R.id.menu_folder);
        layoutTitleNormal.findViewById(R.id.menu_search).setOnClickListener(this);
        sortButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);

        searchEdit = layoutTitleSearch.findViewById(R.id.search_edittext);
        searchCloseButton = layoutTitleSearch.findViewById(R.id.search_close);
        searchEdit.addTextChangedListener(this);
        searchCloseButton.setOnClickListener(this);

        View bottomLayout = contentView.findViewById(R.id.bottom_layout);
        // The same condition as getStatusBarColor, so the bar's visibility and the status bar tint
        // stay in step.
        bottomLayout.setVisibility((type == 1 || type == 4) ? View.GONE : View.VISIBLE);
        selectCountView = bottomLayout.findViewById(R.id.select_count);
        selectCountView.setText(getString(R.string.select_file, 0));
        nextButton = bottomLayout.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        if (savedInstanceState == null) {
            // Type 4 keeps whatever is already in the shared playlist. Every other type starts
            // from an empty selection, and the count-0 event tells listeners it was cleared.
            if (type != 4) {
                // 清空播放列表并通知事件
                PlaylistManager playlistManager = PlaylistManager.getInstance();
                playlistManager.playlist.clear();
                playlistManager.notifyEvent(new AudioEvent(0));
            }
            showLibraryFragment(null, null);
        } else {
            currentFolder = savedInstanceState.getParcelable("lastFolder");
            // On recreation the fragment manager has already restored the fragment in the
            // container. Passing that instance to the show method only re-points the field and
            // toolbar state and starts no new transaction.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (f instanceof FolderFragment) {
                this.showFolderFragment((FolderFragment) f);
            } else if (f instanceof RingtoneListFragment) {
                this.showLibraryFragment((RingtoneListFragment) f, currentFolder);
                if (savedInstanceState.getBoolean("isSearchMode")) {
                    openSearchMode(true);
                    String lastKeyword = savedInstanceState.getString("searchKeyword");
                    if (lastKeyword != null) {
                        // The saved keyword is applied through SelectionRunnable after a 250 ms
                        // delay rather than set at once.
                        searchEdit.postDelayed(new SelectionRunnable(this, lastKeyword), 250);
                    }
                }
            }
        }
        // Syncs the count label and the Next button with a playlist that may have survived, for
        // type 4 or after recreation.
        onEvent(new AudioEvent(PlaylistManager.getInstance().size()));
    }

    @Override
    public void onBackPressed() {
        // In search mode, back clears the keyword first, which resets the filter through
        // afterTextChanged. It then leaves search mode and stays on this screen.
        if (layoutTitleSearch.getVisibility() == View.VISIBLE) {
            searchEdit.setText("");
            closeSearchMode();
        } else {
            AudioPlayerController.getInstance().pause();

            // While the merge screen is running, back returns to it instead of taking the default
            // back action.
            if (AudioMergeActivity.running.get()) {
                AudioMergeActivity.start(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public int getStatusBarColor(SkinStyle skinStyle) {
        // translucent white while the bottom bar is shown
        return (type == 1 || type == 4) ? 0 : 0x10FFFFFF;
    }

    @Override
    public void onStatusBarStyleChanged(boolean isNightMode) {
        StatusBarUtils.applyStatusBarPadding(findViewById(R.id.status_bar_space));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_sort:
                new SortMenu(this).show(v);
                break;
            case R.id.title_layout:
                // A visible folder button means the folder list is showing. The title tap
                // therefore toggles to the library, keeping the current folder, or otherwise to
                // the folder list.
                if (folderButton.getVisibility() == View.VISIBLE) {
                    showLibraryFragment(null, currentFolder);
                } else {
                    showFolderFragment(null);
                }
                break;
            case R.id.menu_folder:
                if (ViewUtils.isPrivacyAccepted()) {
                    AndroidUtil.start(this, FolderActivity.class);
                }
                break;
            case R.id.menu_search:
                if (ViewUtils.isPrivacyAccepted()) {
                    // Search filters only the library fragment, so from the folder list it first
                    // switches to the whole library with a null folder.
                    boolean isFolderMode = folderButton.getVisibility() == View.VISIBLE;
                    if (isFolderMode) {
                        showLibraryFragment(null, null);
                    }
                    openSearchMode(true);
                }
                break;
            case R.id.search_close:
                // The first tap clears the text, and a tap with the field already empty leaves
                // search mode.
                if (TextUtils.isEmpty(searchEdit.getEditableText())) {
                    closeSearchMode();
                } else {
                    searchEdit.setText("");
                }
                break;
            case R.id.next:
                // Stops any preview before handing the selection to the next screen.
                if (AudioPlayerController.getInstance().isPlaying()) {
                    AudioPlayerController.getInstance().stop();
                }
                if (type == 2) {
                    AudioMergeActivity.start(this);
                } else if (type == 3) {
                    ArrayList<Audio> list = new ArrayList<>(PlaylistManager.getInstance().playlist);
                    Intent intent = new Intent(this, AudioMixActivity.class);
                    intent.putExtra("audioList", list);
                    startActivity(intent);
                } else if (type == 5) {
                    // Type 5 opens the converter only when something is selected. Types 2 and 3
                    // rely on the enabled state set in onEvent.
                    if (PlaylistManager.getInstance().size() != 0) {
                        Intent intent = new Intent(this, AudioConvertActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("lastFolder", currentFolder);
        outState.putBoolean("isSearchMode", layoutTitleSearch.getVisibility() == View.VISIBLE);
        outState.putString("searchKeyword", ViewUtils.getText(searchEdit, true));
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof AudioEvent) {
            int size = ((AudioEvent) event).count;
            selectCountView.setText(getString(R.string.select_file, size));
            // Next needs at least two items, or at least one for type 5. For example, count 1 with
            // type 2 gives 1 > 1, which is false and disables it, while count 1 with type 5 gives
            // 1 > 0, which enables it.
            nextButton.setEnabled(size > (type == 5 ? 0 : 1));
        }
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        // Always replaces the container content, ignoring addToBackStack.
        // commitNowAllowingStateLoss runs the transaction synchronously and does not throw if
        // state was already saved.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops preview playback whenever the screen leaves the foreground.
        if (AudioPlayerController.getInstance().isPlaying()) {
            AudioPlayerController.getInstance().stop();
        }
    }

    /**
     * A non-null argument, the instance restored by the fragment manager, is only adopted. With
     * null, the kept fragment is reused or created, its "type" argument refreshed, and it is put
     * in the container.
     */
    public final void showFolderFragment(FolderFragment folderFragment) {
        sortButton.setVisibility(View.GONE);
        folderButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.main_tab_folder);
        if (folderFragment != null) {
            this.folderFragment = folderFragment;
        } else {
            if (this.folderFragment == null) {
                FolderFragment fragment = new FolderFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                this.folderFragment = fragment;
            } else {
                Bundle arg = this.folderFragment.getArguments();
                if (arg == null) {
                    arg = new Bundle();
                }
                arg.putInt("type", type);
                this.folderFragment.setArguments(arg);
            }
            this.showFragment(this.folderFragment, false);
        }
    }

    /**
     * Works like showFolderFragment, but also records the folder as currentFolder, titles the bar
     * with its name or the library label, and passes it as the "folder" argument.
     */
    public final void showLibraryFragment(RingtoneListFragment ringtoneListFragment, AudioFolder lastFolder) {
        currentFolder = lastFolder;
        if (lastFolder != null) {
            titleView.setText(lastFolder.name);
        } else {
            titleView.setText(R.string.main_tab_library);
        }
        sortButton.setVisibility(View.VISIBLE);
        folderButton.setVisibility(View.GONE);

        if (ringtoneListFragment != null) {
            libraryFragment = ringtoneListFragment;
        } else {
            if (libraryFragment == null) {
                RingtoneListFragment fragment = new RingtoneListFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("folder", lastFolder);
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                libraryFragment = fragment;
            } else {
                Bundle arg = libraryFragment.getArguments();
                if (arg == null) {
                    arg = new Bundle();
                }
                arg.putInt("type", type);
                arg.putParcelable("folder", lastFolder);
                libraryFragment.setArguments(arg);
            }
            this.showFragment(libraryFragment, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = (s != null) ? s.toString() : "";

        // Filters only once a library fragment exists. Lowercasing with Locale.ROOT keeps matching
        // independent of the device language, and an empty query resets the list.
        if (libraryFragment != null) {
            String keyword = !ObjectUtils.isEmpty(query) ? query.toLowerCase(Locale.ROOT) : "";
            libraryFragment.adapter.filter(keyword);
            libraryFragment.refreshEmptyState();
        }
    }

    public final void closeSearchMode() {
        layoutTitleNormal.setVisibility(View.VISIBLE);
        layoutTitleSearch.setVisibility(View.GONE);
        searchEdit.clearFocus();
        ViewUtils.hideKeyboard(searchEdit, this);
    }

    /**
     * The immediately flag decides whether the soft keyboard is raised along with the focus.
     */
    public final void openSearchMode(boolean immediately) {
        layoutTitleNormal.setVisibility(View.GONE);
        layoutTitleSearch.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        if (immediately) {
            ViewUtils.showKeyboard(searchEdit, this);
        }
    }
}
